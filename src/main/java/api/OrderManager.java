/*
 * Queues the app's server requests on one background thread, so they run strictly in the order
 * they were queued, and hands each result back on the main thread. enqueue() files every task in
 * the pending map under a rising id before the task runs. Delivery, cancelTask() and reset() all
 * remove ids from that map, and whichever removes an id first decides whether listeners hear a
 * result or a cancellation. The short methods at the end only build a request, queue it and return
 * its id.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SyncService;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.request.DriverPushesRequest;
import com.jalberix.ordermanagement.transport.request.HistoryMessagesRequest;
import com.jalberix.ordermanagement.transport.request.LogoutRequest;
import com.jalberix.ordermanagement.transport.request.OrderAttachmentsRequest;
import com.jalberix.ordermanagement.transport.request.OrderListRequest;
import com.jalberix.ordermanagement.transport.request.ReadMessagesRequest;
import com.jalberix.ordermanagement.transport.request.SendMessageRequest;
import com.jalberix.ordermanagement.transport.request.SidRequest;
import com.jalberix.ordermanagement.transport.request.StoredOrdersRequest;
import com.jalberix.ordermanagement.transport.request.StrategyOrdersRequest;
import com.jalberix.ordermanagement.transport.request.SyncOrderListRequest;
import com.jalberix.ordermanagement.transport.request.UnitRequest;
import com.jalberix.ordermanagement.transport.request.UpdateOrderFileRequest;
import com.jalberix.ordermanagement.transport.request.UpdateOrderRequest;
import com.jalberix.ordermanagement.transport.request.batch.SendMessageBatchRequest;
import com.jalberix.ordermanagement.transport.request.batch.UpdateOrderBatchRequest;
import com.jalberix.ordermanagement.transport.task.TransportTask;
import com.jalberix.ordermanagement.ui.main.HomeAction;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import a6.AppSettings;
import app.json.ApiResponse;
import app.order.data.MessageStore;
import app.util.AppUtils;
import json.TransportListener;
import remote.CachedRequest;
import remote.DeferredRequest;

/**
 * Runs the app's requests one after another off the main thread and tells its listeners the
 * results on the main thread. With no connection, a request that can answers from the store
 * (CachedRequest) or takes effect locally and waits for the sync (DeferredRequest); any other
 * fails with -1.
 */
public class OrderManager {
    private final Context context;
    /**
     * One worker thread: a slow request holds back every later one, and no two requests ever run
     * at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may unregister itself during a callback without breaking the
     * loop that is calling it.
     */
    private final List<TransportListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Written from the calling thread and read or removed on the main thread, hence a concurrent
     * map.
     */
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    /**
     * Ids start at 1 and rise by one with each enqueue() call.
     */
    private final AtomicInteger lastId = new AtomicInteger();

    public OrderManager(Context context) {
        this.context = context;
    }

    public void registerListener(TransportListener listener) {
        // A listener already in the list is not added again, so it never gets the same callback
        // twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(TransportListener listener) {
        listeners.remove(listener);
    }

    /** Queues the request and returns its id, which the listeners' callbacks carry. */
    public int enqueue(final TransportTask task) {
        final int id = lastId.incrementAndGet();
        final Pending entry = new Pending(task);
        // The entry goes in before the task is submitted, so even a task that finishes at once
        // finds its id when the result is posted.
        pending.put(id, entry);
        entry.future = executor.submit(() -> {
            ApiResponse response = run(task);
            mainHandler.post(() -> {
                // cancelTask() or reset() may have removed the id already, and then the result is
                // dropped. The removal is atomic, so only one of delivery and cancellation can
                // win.
                if (pending.remove(id) == null) {
                    return;
                }
                for (TransportListener listener : listeners) {
                    // Every listener gets the same response; a failure passes on only
                    // response.error.
                    if (response.isSuccess()) {
                        listener.onResult(task, id, response);
                    } else {
                        listener.onError(task, id, response.error);
                    }
                }
            });
        });
        return id;
    }

    private ApiResponse run(TransportTask task) {
        if (!AppUtils.isNetworkConnected(context)) {
            // A task that is both cached and deferred answers from the cache, because that check
            // comes first.
            if (task instanceof CachedRequest) {
                return ((CachedRequest) task).fromCache(context);
            }
            if (task instanceof DeferredRequest) {
                ApiResponse response = ((DeferredRequest) task).saveForLater(context);
                // A message waits among the store's pending messages; other requests wait in its
                // queue as they are.
                if (!(task instanceof SendMessageRequest)) {
                    MessageStore.getInstance(context).saveRequest(task);
                }
                return response;
            }
            return new ApiResponse(-1);
        }
        try {
            return task.executeWithRelogin(context, OrderApp.getHttpClient(context));
        } catch (Exception e) {
            return new ApiResponse(-2);
        }
    }

    /** Drops the request: its result, if it comes, reaches no listener. */
    public void cancelTask(final int id) {
        // Removing the id first means a second cancel, or a cancel after delivery, does nothing
        // and sends no onCancelled.
        final Pending entry = pending.remove(id);
        if (entry != null) {
            // false: a request that is already running is not interrupted and runs to the end; its
            // result is then dropped at delivery because the id is gone.
            entry.future.cancel(false);
            for (TransportListener listener : listeners) {
                listener.onCancelled(entry.task, id);
            }
        }
    }

    /**
     * Drops every waiting request, as at logout; the driver is no longer logged in, and the saved
     * password goes, so the login screen stays (the phone is kept to fill the form).
     */
    public void reset(AppSettings settings) {
        // The concurrent map's key view tolerates cancelTask() removing entries during this loop.
        for (Integer id : pending.keySet()) {
            cancelTask(id);
        }
        // With the password now empty, AppSettings.isPasswordValid() can no longer succeed.
        settings.setLoggedIn(false);
        settings.setPassword("");
        // The next driver's orders are not in the store yet.
        settings.setOrdersUpdateTime(0);
    }

    /** Sends what was kept while offline, once the app is back and online. */
    public void resume() {
        // Both must hold: the device is online and the store allows syncing. Otherwise nothing
        // starts and the kept requests wait.
        if (AppUtils.isNetworkConnected(context) && MessageStore.getInstance(context).isSyncEnabled()) {
            SyncService.start(context);
        }
    }

    /** The status call with the driver's phone and password: the first step of a login. */
    public int sendLoginRequest(String phone, String password) {
        return enqueue(new UnitRequest(phone, password, false));
    }

    /** A session id for the status reply's token: the second step of a login. */
    public int requestSid() {
        return enqueue(new SidRequest());
    }

    /** Ends the session on the server: deletes the token (the status reply's "h"). */
    public int clearSession(String token, String sessionId) {
        return enqueue(new LogoutRequest(token, sessionId));
    }

    /** Registers (or, with push switched off, removes) this device's push token with the driver. */
    public int registerPushToken(AppSettings settings) {
        return enqueue(new DriverPushesRequest(settings));
    }

    /** Loads the orders from the server; the action is done once they are stored. */
    public int loadOrders(HomeAction action) {
        return enqueue(new OrderListRequest(action));
    }

    public int refreshOrders() {
        // Queues the same request with no action attached.
        return loadOrders(null);
    }

    /** The orders as stored, without the server; the action is done with them. */
    public int loadStoredOrders(HomeAction action) {
        return enqueue(new StoredOrdersRequest(action));
    }

    /** The orders that the background sync checks its queued updates against. */
    public int syncOrders() {
        return enqueue(new SyncOrderListRequest(null));
    }

    /** The request that shows the stored orders at start, or loads them again when too old. */
    public TransportTask createRouteRequest(String routeName, String routeCode) {
        // Builds the task without queueing it, so the caller passes it to enqueue(); the route
        // name and code do not reach the request.
        return new StrategyOrdersRequest();
    }

    public int confirmOrder(Order order, String comment, UnitEntity.Position position) {
        // Confirming and rejecting differ only in the UpdateOrderRequest factory method they call.
        return enqueue(UpdateOrderRequest.confirm(order, comment, position));
    }

    public int rejectOrder(Order order, String comment, UnitEntity.Position position) {
        return enqueue(UpdateOrderRequest.reject(order, comment, position));
    }

    public int requestOrderAttachments(long orderId) {
        return enqueue(new OrderAttachmentsRequest(orderId));
    }

    public int uploadOrderFile(long orderId, File file) {
        return enqueue(new UpdateOrderFileRequest(orderId, file));
    }

    public int sendOrderUpdates() {
        return enqueue(new UpdateOrderBatchRequest());
    }

    public int sendMessages() {
        return enqueue(new SendMessageBatchRequest());
    }

    public int readMessages(long timeFrom, long timeTo) {
        return enqueue(new ReadMessagesRequest(timeFrom, timeTo));
    }

    public int loadHistory(long timeTo, int count, boolean skipTrim) {
        return enqueue(new HistoryMessagesRequest(timeTo, count, skipTrim));
    }

    public int sendMessage(Message message) {
        return enqueue(new SendMessageRequest(message));
    }

    private static class Pending {
        /**
         * Kept so that onCancelled can name the task.
         */
        final TransportTask task;
        /**
         * Set on the calling thread after submit() and read by whichever thread cancels, hence
         * volatile.
         */
        volatile Future<?> future;

        Pending(TransportTask task) {
            this.task = task;
        }
    }
}
