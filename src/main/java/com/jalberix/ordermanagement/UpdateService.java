/*
 * Polls two targets, the order list and the unit data, on timers for bound clients and hands each
 * result to the one listener registered for that target. Each target has its own Handler, refresh
 * runnable, interval, stop-polling runnable and pendingFetches flag. requestFetch starts a cycle:
 * scheduleUpdate posts the runnable, the runnable sends a request through the OrderManager, and
 * DataCallback posts the next run on result or error. unregisterListener ends a target's cycle
 * four seconds later unless it is registered again, and with no listeners at all the service stops
 * itself after eight hours. Some error codes clear the saved session and open the login screen.
 */
package com.jalberix.ordermanagement;

import a6.AppSettings;
import a6.StringIds;
import core.UpdateFrequency;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import api.OrderManager;

import json.TransportListener;
import app.util.AccessUtils;
import app.util.AppUtils;
import app.util.ToastUtils;

import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl;
import com.jalberix.ordermanagement.transport.request.OrderListRequest;
import com.jalberix.ordermanagement.transport.request.ReadMessagesRequest;
import com.jalberix.ordermanagement.transport.request.UnitRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.response.OrderListResponse;
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi;
import com.jalberix.ordermanagement.transport.response.UnitResponse;
import com.jalberix.ordermanagement.transport.task.TransportTask;
import com.jalberix.ordermanagement.ui.main.HomeAction;

import java.util.HashMap;
import java.util.Map;

public class UpdateService extends Service {

    /**
     * Static, so every instance of the service posts to the same two handlers; created with no
     * looper argument, they use the looper of the thread that loads the class.
     */
    private static final Map<UpdateTarget, Handler> handlers = new HashMap<UpdateTarget, Handler>() {{
        put(UpdateTarget.ORDERS, new Handler());
        put(UpdateTarget.UNIT, new Handler());
    }};

    public enum UpdateTarget {
        ORDERS,
        UNIT
    }

    /**
     * UNIT data is passed with a null action; listeners read it through getUnitResponse.
     */
    public interface UpdateListener {
        void onData(UpdateTarget target, HomeAction action);
        void onError(UpdateTarget target, int errorCode);
    }

    /**
     * In-process binding: clients get the service object itself and call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    private OrderManager dataManager;
    private final Binder binder = new LocalBinder();
    /**
     * Used only for stopRunnable, separate from the per-target handlers so cancelling refreshes
     * does not touch the idle stop.
     */
    private final Handler handler = new Handler();
    private final Handler stopPollingHandler = new Handler();
    private final Runnable stopRunnable = new StopRunnable();
    private final TransportListener dataListener = new DataCallback();
    private final Map<UpdateTarget, UpdateListener> listeners = new HashMap<>();

    private final Map<UpdateTarget, Runnable> updateTasks = new HashMap<UpdateTarget, Runnable>() {{
        put(UpdateTarget.ORDERS, new OrdersRefreshRunnable());
        put(UpdateTarget.UNIT, new UnitRefreshRunnable());
    }};

    /**
     * Used as postDelayed delays, so they are read as milliseconds; both targets use the same high
     * frequency.
     */
    private final Map<UpdateTarget, Integer> intervals = new HashMap<UpdateTarget, Integer>() {{
        put(UpdateTarget.ORDERS, UpdateFrequency.HIGH.interval);
        put(UpdateTarget.UNIT, UpdateFrequency.HIGH.interval);
    }};

    private final Map<UpdateTarget, Runnable> stopPollingTasks = new HashMap<UpdateTarget, Runnable>() {{
        put(UpdateTarget.ORDERS, new StopPollingRunnable(UpdateTarget.ORDERS));
        put(UpdateTarget.UNIT, new StopPollingRunnable(UpdateTarget.UNIT));
    }};

    /**
     * True while a target's cycle is running. DataCallback drops results for a target whose flag
     * is false, which is how a cycle stops even when a request is already in flight.
     */
    private final Map<UpdateTarget, Boolean> pendingFetches = new HashMap<UpdateTarget, Boolean>() {{
        put(UpdateTarget.ORDERS, false);
        put(UpdateTarget.UNIT, false);
    }};

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Matches by fully qualified class name against the running services the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void finishWithReason(int stringResId) {
        if (AppUtils.isServiceRunning(this, WiaTagServiceImpl.class)) {
            WiaTagServiceImpl.stop(this);
        }

        // Token and session id are read before clear() below wipes the preferences, because
        // clearSession needs them.
        AppSettings settings = OrderApp.getPreferences(this);
        String token = settings.getToken();
        String sessionId = settings.getSessionId();
        dataManager.clearSession(token, sessionId);
        OrderApp.getPreferences(this).clear();
        AppUtils.openLogin(UpdateService.this);
        ToastUtils.showMessage(this, stringResId);
        stopSelf();
    }

    /**
     * Removes only the timed refresh, not the StopPollingRunnable posted on stopPollingHandler.
     */
    private void cancelScheduled(UpdateTarget target) {
        // Only a refresh that has not yet run can be removed; a request already sent still reports
        // back and reschedules.
        Handler handler = handlers.get(target);
        Runnable runnable = updateTasks.get(target);
        handler.removeCallbacks(runnable);
    }

    private void cancelAllScheduled() {
        for (UpdateTarget updateTarget : UpdateTarget.values()) {
            cancelScheduled(updateTarget);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        context.startService(intent);
    }

    private void scheduleStopIfIdle() {
        for (UpdateTarget updateTarget : UpdateTarget.values()) {
            // Any registered listener keeps the service alive, so no stop is posted.
            if (listeners.get(updateTarget) != null) return;
        }

        // Eight hours, 28,800,000 ms. Repeated calls post more copies; registerListener's
        // removeCallbacks drops all of them.
        handler.postDelayed(stopRunnable, 8 * 60 * 60 * 1000);
    }

    private void scheduleUpdate(UpdateTarget utarget) {
        if (!pendingFetches.containsKey(utarget)) {
            return;
        }
        // The next run comes one interval after this call, not immediately, e.g. the first refresh
        // after requestFetch.
        handlers.get(utarget).postDelayed(updateTasks.get(utarget), intervals.get(utarget));
    }

    private void loadUnitData() {
        AppSettings settings = OrderApp.getPreferences(this);
        String username = settings.getLogin();
        String password = settings.getPassword();
        // Unit data is refreshed by sending the stored login and password again.
        dataManager.sendLoginRequest(username, password);
    }

    public void requestUpdate(UpdateTarget updateTarget, HomeAction homeAction) {
        // The pending timed refresh is dropped first so the explicit request does not run next to
        // it; DataCallback reschedules when the response arrives, if the cycle is active.
        cancelScheduled(updateTarget);
        switch (updateTarget) {
            case ORDERS:
                dataManager.loadOrders(homeAction);
                break;
            case UNIT:
                loadUnitData();
                break;
        }
    }

    /**
     * Last unit result, null until the first one arrives; notifyUnitFailure edits it in place.
     */
    private UnitResponse unitResponse;

    public UnitResponse getUnitResponse() {
        return unitResponse;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        dataManager = OrderApp.getOrderManager(getApplicationContext());
        dataManager.registerListener(dataListener);
        // With no listeners yet, this posts the eight-hour stop; the first registerListener
        // removes it.
        scheduleStopIfIdle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataManager.unregisterListener(dataListener);
        listeners.clear();
        // Drops each target's pending timed refresh so the cycle does not resume after
        // destruction.
        cancelAllScheduled();
    }

    public void unregisterListener(UpdateTarget target, UpdateListener listener) {
        // Removes the entry only if it is this exact listener, so a client that registered after
        // it keeps its slot.
        if (listeners.get(target) == listener) {
            listeners.remove(target);
        }
        // Four seconds later StopPollingRunnable ends the cycle unless a listener has registered
        // again.
        scheduleStopPolling(target);
        scheduleStopIfIdle();
    }

    public void registerListener(UpdateTarget target, UpdateListener listener) {
        // One listener per target: a new registration replaces the previous one.
        listeners.put(target, listener);
        // With a listener the service is no longer idle, so its pending stop is dropped.
        handler.removeCallbacks(stopRunnable);
    }

    public void requestFetch(UpdateTarget utarget) {
        // The first call starts the cycle; later calls while it runs cancel a pending stop-polling
        // instead. E.g. unregister at 0s posts a stop for 4s, and requestFetch at 2s removes it,
        // so polling continues.
        if (!pendingFetches.get(utarget)) {
            scheduleUpdate(utarget);
            pendingFetches.put(utarget, true);
        } else {
            stopPollingHandler.removeCallbacks(stopPollingTasks.get(utarget));
        }
    }

    public void scheduleStopPolling(UpdateTarget target) {
        // Each call posts another copy; requestFetch's removeCallbacks removes all copies for the
        // target.
        stopPollingHandler.postDelayed(stopPollingTasks.get(target), 4000);
    }

    private class DataCallback implements TransportListener {
        @Override
        public void onError(TransportTask task, int taskId, ErrorWithReason errorWithReason) {
            // Code -5 logs out with the access-denied message, and codes 4 and 1 with the
            // auth-error message; other codes only feed the per-target handling below.
            if (task.isFor(OrderListRequest.class, UnitRequest.class, ReadMessagesRequest.class)) {
                int reason = errorWithReason.code;
                if(reason == -5) {
                    finishWithReason(StringIds.accessDeniedMessage);
                }
                else if (reason == 4 || reason == 1) {
                    finishWithReason(StringIds.authErrorMessage);
                }
            }
            // Retries after one interval whatever the code, as long as the cycle is active.
            if (task.isFor(OrderListRequest.class)
                    && pendingFetches.get(UpdateTarget.ORDERS)) {
                notifyOrdersFailure(errorWithReason.code);
                scheduleUpdate(UpdateTarget.ORDERS);
            }

            if (task.isFor(UnitRequest.class)
                    && pendingFetches.get(UpdateTarget.UNIT)) {
                notifyUnitFailure(errorWithReason.code);
                scheduleUpdate(UpdateTarget.UNIT);
            }
        }

        private void notifyOrdersFailure(int statusCode) {
            // Only code 7 reaches the orders listener; any other error is retried without notice.
            if (statusCode == 7
                    && listeners.get(UpdateTarget.ORDERS) != null) {
                listeners.get(UpdateTarget.ORDERS).onError(UpdateTarget.ORDERS, statusCode);
            }
        }

        private void notifyUnitFailure(int statusCode) {
            if (statusCode == 7 && unitResponse != null) {
                // Clears the position on the cached unit itself, so later getUnitResponse calls
                // see no position.
                unitResponse.getUnit().setPosition(null);
                if (listeners.get(UpdateTarget.UNIT) != null) {
                    listeners.get(UpdateTarget.UNIT).onData(UpdateTarget.UNIT, null);
                }
            }
        }

        @Override
        public void onResult(TransportTask task, int taskId, Object responseData) {
            // The preference selects which response class to cast to; both give the HomeAction
            // passed to the listener.
            if (AccessUtils.isLegacyApi(OrderApp.getPreferences(UpdateService.this))) {
                if (task.isFor(OrderListRequest.class)
                        && pendingFetches.get(UpdateTarget.ORDERS)) {
                    if (listeners.get(UpdateTarget.ORDERS) != null) {
                        listeners.get(UpdateTarget.ORDERS).onData(UpdateTarget.ORDERS, ((OrderListResponse) responseData).getAction());
                    }
                    scheduleUpdate(UpdateTarget.ORDERS);
                }
            } else {
                if (task.isFor(OrderListRequest.class)
                        && pendingFetches.get(UpdateTarget.ORDERS)) {
                    if (listeners.get(UpdateTarget.ORDERS) != null) {
                        listeners.get(UpdateTarget.ORDERS).onData(UpdateTarget.ORDERS, ((OrderListResponseNewApi) responseData).getAction());
                    }
                    scheduleUpdate(UpdateTarget.ORDERS);
                }
            }
            if (task.isFor(UnitRequest.class)
                    && pendingFetches.get(UpdateTarget.UNIT)) {
                unitResponse = (UnitResponse) responseData;
                // The listener runs before the preference writes below, so during onData those
                // preferences still hold the previous values.
                if (listeners.get(UpdateTarget.UNIT) != null) {
                    listeners.get(UpdateTarget.UNIT).onData(UpdateTarget.UNIT, null);
                }
                OrderApp.getPreferences(UpdateService.this).setVisibleFields(unitResponse.getUnit().getVisibleFields());
                OrderApp.getPreferences(UpdateService.this).setCustomFieldNames(unitResponse.getUnit().getCustomFields());
                OrderApp.getPreferences(UpdateService.this).setSignatureRequired(unitResponse.getUnit().getIsSignatureNeeded());
                OrderApp.getPreferences(UpdateService.this).setRejectReasons(unitResponse.getUnit().getRejectReasons());
                scheduleUpdate(UpdateTarget.UNIT);
            }
        }

        @Override
        public void onCancelled(TransportTask task, int taskId) {
        }
    }

    private class OrdersRefreshRunnable implements Runnable {

        @Override
        public void run() {
            // While the sync runs no request is sent; the next refresh is scheduled instead, so
            // polling goes on.
            if(!isServiceRunning(SyncService.class)) {
                dataManager.refreshOrders();
            } else {
                scheduleUpdate(UpdateTarget.ORDERS);
            }
        }
    }

    private class UnitRefreshRunnable implements Runnable {

        @Override
        public void run() {
            loadUnitData();
        }
    }

    private class StopPollingRunnable implements Runnable {

        private final UpdateTarget type;

        StopPollingRunnable(UpdateTarget utype) {
            type = utype;
        }

        @Override
        public void run() {
            // Acts only if no listener registered again within the four seconds; clearing the flag
            // makes DataCallback ignore a response already in flight, so nothing is rescheduled.
            if (!listeners.containsKey(type)) {
                if (pendingFetches.get(type)) {
                    cancelScheduled(type);
                    pendingFetches.put(type, false);
                }
            }
        }
    }

    private class StopRunnable implements Runnable {
        @Override
        public void run() {
            // Ends the started state; if clients are still bound, the service stays until they
            // unbind.
            stopSelf();
        }
    }
}
