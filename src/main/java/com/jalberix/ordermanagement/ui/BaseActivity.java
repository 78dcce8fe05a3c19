/*
 * Ties each screen to the shared order manager. onCreate fetches the manager, the activity listens
 * for transport results only while resumed, and onPause cancels the tasks it queued. Subclasses
 * call execute to queue a task, and the returned id is kept so onPause can cancel it. The three
 * transport callbacks are empty, so subclasses override only the ones they need.
 */
package com.jalberix.ordermanagement.ui;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import api.OrderManager;

import json.TransportListener;
import app.util.AppUtils;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.TransportTask;

import java.util.HashSet;
import java.util.Set;

/**
 * Basic activity for order manager API.
 */
public class BaseActivity extends AppCompatActivity implements TransportListener {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private boolean resumed;
    protected Handler handler = new Handler();
    private OrderManager manager;
    private Set<Integer> pendingIds = new HashSet<Integer>();

    protected OrderManager getManager() {
        // Null until onCreate has run, so execute must not be called before then.
        return manager;
    }

    protected void addPendingId(int id) {
        pendingIds.add(id);
    }

    /**
     * Runs the request through the order manager; it is cancelled at the next pause.
     */
    protected void execute(TransportTask task) {
        // enqueue returns the task id, and storing it lets onPause cancel this task when the
        // screen pauses.
        addPendingId(getManager().enqueue(task));
    }

    @Override
    public void onResult(TransportTask task, int taskId, Object object) {
    }

    @Override
    public void onError(TransportTask task, int taskId, ErrorWithReason object) {
    }

    @Override
    public void onCancelled(TransportTask task, int taskId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.unlockOrientation(this);
        manager = OrderApp.getOrderManager(getApplicationContext());
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Passing null removes every pending callback and message on this handler, so nothing
        // posted by the screen runs after it pauses.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
        manager.unregisterListener(this);

       // Each id added through addPendingId is handed to cancelTask.
       for (int taskId : pendingIds) {
            manager.cancelTask(taskId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        manager.registerListener(this);

        AppUtils.cancelNotification(this, 1);
    }
}
