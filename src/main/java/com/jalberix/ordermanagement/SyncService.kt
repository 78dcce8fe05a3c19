/*
 * Foreground service that runs one sync pass: it gets a session id, fetches the server's order
 * list, drops queued order updates the server rejects or no longer returns, then sends order
 * updates, messages and order files. Each step is driven by OrderManager callbacks in
 * RequestListener, which advance the chain and set two flags, messagesDone and updatesDone. Once
 * both are set, finishIfDone closes the MessageStore, asks a bound UpdateService to refresh orders
 * and stops the service. The error branches in onError set the flags of the chains they end. The
 * static isSyncing flag is true from the start of sending until the message batch ends.
 */
package com.jalberix.ordermanagement

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import a6.DrawableIds
import a6.StringIds
import json.TransportListener
import json.WrappedRequest
import app.order.data.MessageStore
import app.util.AccessUtils
import app.util.AppUtils
import app.util.ToastUtils
import app.util.ViewUtils
import api.OrderManager
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.transport.request.SidRequest
import com.jalberix.ordermanagement.transport.request.SyncOrderListRequest
import com.jalberix.ordermanagement.transport.request.UpdateOrderFileRequest
import com.jalberix.ordermanagement.transport.request.UpdateOrderRequest
import com.jalberix.ordermanagement.transport.request.batch.SendMessageBatchRequest
import com.jalberix.ordermanagement.transport.request.batch.UpdateOrderBatchRequest
import com.jalberix.ordermanagement.transport.response.ErrorWithReason
import com.jalberix.ordermanagement.transport.response.OrderListResponse
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi
import com.jalberix.ordermanagement.transport.response.SidResponse
import com.jalberix.ordermanagement.transport.task.TransportTask
import java.util.HashSet
import java.util.LinkedHashMap

class SyncService : Service() {
    private var orderManager: OrderManager? = null
    private var updateService: UpdateService? = null
    private var bound = false
    private var updatesDone = false
    private var messagesDone = false
    /**
     * Set when the sid is requested and cleared once the order list is handled, so a
     * SyncOrderListRequest result or error arriving outside that window is ignored.
     */
    private var fetchingOrders = false
    /**
     * Counts sid failures: the first failure retries, and the second ends the pass.
     */
    private var sidRetries = 0
    private val listener: TransportListener = RequestListener()
    /**
     * Local orders grouped by the id reached through p.r. It is reloaded in applySidResponse, and
     * processOrders uses it to tell whether an order is held locally.
     */
    private var ordersByRouteId: Map<Long, List<Order>> = LinkedHashMap()
    /**
     * Holds the ids returned by enqueue for this pass's file uploads. updatesDone is set when the
     * last one finishes, whether it succeeded or failed.
     */
    private val pendingRequestIds = HashSet<Int>()
    private val updateServiceConnection = UpdateServiceConnection()

    /**
     * Reads queued order file requests off the main thread after the update batch has been
     * answered. onPostExecute runs on the main thread and either enqueues them or, when none are
     * queued, closes the update chain at once.
     */
    private inner class LoadUpdateFilesTask : AsyncTask<Void, Void, List<WrappedRequest>>() {
        override fun doInBackground(vararg params: Void?): List<WrappedRequest> {
            return MessageStore.getInstance(this@SyncService).getWrappedUpdateOrderFileRequests()
        }

        override fun onPostExecute(requests: List<WrappedRequest>) {
            if (!AppUtils.isNullOrEmpty(requests)) {
                registerPendingRequests(requests)
            } else {
                updatesDone = true
                finishIfDone()
            }
        }
    }

    /**
     * Compares each queued UpdateOrderRequest with the server's order list before anything is
     * sent, and always starts the sync afterwards. An update is kept if the server returned an
     * order with the same id under the same p.r id. Even then it is deleted as a conflict when the
     * order is also held locally and bit 512 or 256 of the server order's sf is set. Any other
     * update is deleted, and its order id is remembered.
     */
    private fun processOrders(orders: List<Order>) {
        var messages: MutableList<WrappedRequest>?

        try {
            messages = MessageStore.getInstance(this).getWrappedRequests()
        } catch (e: Exception) {
            // When reading the store fails, messages is null, no update is filtered and startSync
            // still runs.
            messages = null
            e.printStackTrace()
        }

        val clientOrderIds = ArrayList<Long>()
        var updated = false
        var conflict = false

        if (messages != null) {
            loop@ for (request in messages) {
                if (request.getRequest() is UpdateOrderRequest) {
                    val req = request.getRequest() as UpdateOrderRequest
                    // Example: a queued update for order 7 under p.r id 3 is kept only if orders
                    // holds an order with p.r id 3 and id 7. Orders whose p.r id is null never
                    // match.
                    val routeMatches = orders.filter { it.p?.r?.id != null && it.p?.r?.id == req.order.p?.r?.id }
                    if (routeMatches.isNotEmpty()) {
                        val routeOrder = ordersByRouteId[req.order.p?.r?.id]?.firstOrNull { it.id == req.order.id }
                        val sameRouteOrders = orders.filter { it.p?.r?.id != null && it.p?.r?.id == req.order.p?.r?.id }
                        for (orderItem in sameRouteOrders) {
                            if (orderItem.id == req.order.id) {
                                if (routeOrder != null && ((orderItem.sf and 512L) == 512L || (orderItem.sf and 256L) == 256L)) {
                                    MessageStore.getInstance(this).deleteRequest(request.getId())
                                    conflict = true
                                }
                                // Skips the discard below, because the update either stays queued
                                // or has already been removed as a conflict.
                                continue@loop
                            }
                        }
                    }
                    // The order did not come back on its route from the server: drop the queued
                    // update
                    MessageStore.getInstance(this).deleteRequest(request.getId())
                    clientOrderIds.add(req.order.id)
                    updated = true
                }
            }
        }

        // File uploads for discarded orders are deleted too, since the updates they belong to will
        // not be sent.
        if (updated) {
            if (messages != null) {
                for (request in messages) {
                    if (request.getRequest() is UpdateOrderFileRequest) {
                        val fileRequest = request.getRequest() as UpdateOrderFileRequest
                        if (clientOrderIds.contains(fileRequest.orderId)) {
                            MessageStore.getInstance(this).deleteRequest(request.getId())
                        }
                    }
                }
            }
            ToastUtils.showMessage(this, StringIds.updatesDiscardedMessage)
        }

        if (conflict) {
            ToastUtils.showMessage(this, StringIds.updateRejectedMessage)
        }

        startSync()
    }

    private fun applySidResponse(response: SidResponse) {
        val sid = response.eid
        // An empty eid ends the pass: a message is shown, both chains are marked done and the
        // service stops without syncing orders.
        if (!TextUtils.isEmpty(sid)) {
            OrderApp.getPreferences(this).setSessionId(sid)
            OrderApp.getPreferences(this).setLocalVersion(response.localVersion)
            OrderApp.getPreferences(this).setWsdkVersion(response.wsdkVersion)
            OrderApp.getPreferences(this).setUserGroup(response.userGroup)
            val messageStore = MessageStore.getInstance(this)
            // Rebuilt from the store before syncOrders, so the order list response is compared
            // against current local state.
            ordersByRouteId = messageStore.getOrdersByRoute()
            messageStore.prepareOrders(ordersByRouteId)
            // The result arrives in RequestListener.onResult as a SyncOrderListRequest, which
            // leads to processOrders.
            orderManager!!.syncOrders()
            return
        }
        ToastUtils.showMessage(this, "Не удалось синхронизировать данные")
        messagesDone = true
        updatesDone = true
        finishIfDone()
    }

    private fun finishIfDone() {
        // Both chains must have ended: messages, closed by the message batch, and updates, closed
        // by the update batch, the file uploads or a failed start.
        if (messagesDone && updatesDone) {
            MessageStore.getInstance(this).close()
            // The refresh is requested only from an UpdateService that is bound and connected;
            // otherwise no refresh request is made.
            if (bound) {
                if (updateService != null) {
                    updateService!!.requestUpdate(UpdateService.UpdateTarget.ORDERS, null)
                }
            }
            stopForeground(true)
            stopSelf()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on onStartCommand having run, because orderManager is assigned only there.
        orderManager!!.unregisterListener(listener)
        if (bound) {
            unbindService(updateServiceConnection)
        }
        bound = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        orderManager = OrderApp.getOrderManager(this)
        // Registered before requestSid, so the listener is in place when the sid result is
        // delivered.
        orderManager!!.registerListener(listener)
        startForegroundNotification()
        orderManager!!.requestSid()
        fetchingOrders = true
        val bindIntent = Intent(this, UpdateService::class.java)
        // Flag 0, without BIND_AUTO_CREATE, binds only to an UpdateService that already exists. The
        // binding waits for one otherwise, so it counts as bound and is released at destroy.
        bound = bindService(bindIntent, updateServiceConnection, 0)
        // START_STICKY lets the system recreate the service after it is killed. Each start runs a
        // new pass from requestSid.
        return Service.START_STICKY
    }

    private fun startForegroundNotification() {
        val bitmap = ViewUtils.getBitmapFromResource(this, DrawableIds.notificationLargeIcon)
        createNotificationChannel()
        val builder = NotificationCompat.Builder(this, "sync_service")
            .setSmallIcon(DrawableIds.notificationSmallIcon)
            .setContentTitle(getString(StringIds.syncNotificationTitle))
            .setProgress(0, 0, true)
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
        }
        // The notification id passed to startForeground must not be zero. On Android O and later
        // the channel must already exist, which is why createNotificationChannel is called first.
        startForeground(3, builder.build())
    }

    private fun createNotificationChannel() {
        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    "sync_service",
                    getString(StringIds.syncChannelName),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
    }

    private inner class UpdateServiceConnection : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast holds only for UpdateService's local binder, so UpdateService must run in
            // this process.
            val binder = service as UpdateService.LocalBinder
            updateService = binder.getService()
            bound = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bound = false
        }
    }

    private inner class RequestListener : TransportListener {
        /**
         * One callback serves every request this service starts, so each branch checks the request
         * type. The chain runs sid, then order list, then processOrders, then the update and
         * message batches, then the file uploads.
         */
        override fun onResult(request: TransportTask, requestId: Int, response: Any) {
            if (request.isFor(SidRequest::class.java)) {
                applySidResponse(response as SidResponse)
            }
            if (request.isFor(WrappedRequest::class.java)) {
                onRequestFinished(request, requestId)
            }
            if (request.isFor(UpdateOrderBatchRequest::class.java)) {
                // File uploads start only after the update batch succeeds, so files go out after
                // the order updates they belong to.
                LoadUpdateFilesTask().execute()
            }
            if (request.isFor(SendMessageBatchRequest::class.java)) {
                messagesDone = true
                isSyncing = false
                // The broadcast is sent only when the message batch succeeds, with is_push set to
                // false.
                val intent = Intent("com.jalberix.ordermanagement.ACTION_SYNC_MESSAGES")
                intent.putExtra("is_push", false)
                LocalBroadcastManager.getInstance(this@SyncService).sendBroadcast(intent)
                finishIfDone()
            }
            if (request.isFor(SyncOrderListRequest::class.java) && fetchingOrders) {
                val orders = if (AccessUtils.isLegacyApi(OrderApp.getPreferences(this@SyncService))) {
                    (response as OrderListResponse).orders
                } else {
                    (response as OrderListResponseNewApi).orders
                }
                processOrders(orders)
                // Cleared after processOrders, so a repeated order list result cannot start a
                // second sync in the same pass.
                fetchingOrders = false
            }
        }

        override fun onError(request: TransportTask, requestId: Int, error: ErrorWithReason) {
            // Runs first for every failed request, so a failed file upload still counts down
            // pendingRequestIds.
            onRequestFinished(request, requestId)

            if (request.isFor(SidRequest::class.java)) {
                // Example: the first failure makes sidRetries 1 and requests a new sid. A second
                // failure makes it 2 and ends the pass.
                sidRetries++
                if (sidRetries > 1) {
                    messagesDone = true
                    updatesDone = true
                    finishIfDone()
                } else {
                    orderManager?.requestSid()
                }
            }

            if (request.isFor(UpdateOrderBatchRequest::class.java)) {
                updatesDone = true
                finishIfDone()
            }

            if (request.isFor(SendMessageBatchRequest::class.java)) {
                messagesDone = true
                isSyncing = false
                finishIfDone()
            }

            if (request.isFor(SyncOrderListRequest::class.java) && fetchingOrders) {
                fetchingOrders = false
                // Without the list nothing is sent, so both chains end here.
                messagesDone = true
                updatesDone = true
                finishIfDone()
            }
        }

        override fun onCancelled(request: TransportTask, requestId: Int) {
        }
    }

    private fun onRequestFinished(request: TransportTask, requestId: Int) {
        // Results for ids that registerPendingRequests did not add, or that were already removed,
        // are ignored, so other WrappedRequests cannot end the update chain early.
        if (request.isFor(WrappedRequest::class.java) && pendingRequestIds.contains(requestId)) {
            pendingRequestIds.remove(requestId)
            if (pendingRequestIds.isEmpty()) {
                updatesDone = true
                finishIfDone()
            }
        }
    }

    private fun startSync() {
        // Updates are sent before messages. isSyncing is set between the two calls and cleared
        // when the message batch ends, whether it succeeds or fails.
        orderManager!!.sendOrderUpdates()
        isSyncing = true
        orderManager!!.sendMessages()
    }

    private fun registerPendingRequests(requests: List<WrappedRequest>) {
        for (request in requests) {
            val requestId = orderManager!!.enqueue(request)
            pendingRequestIds.add(requestId)
        }
    }

    companion object {
        /**
         * Stored in the companion, so it is shared across the process and outlives any one service
         * instance.
         */
        private var syncing: Boolean = false

        var isSyncing: Boolean
            get() = syncing
            set(value) { syncing = value }

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SyncService::class.java)
            // From Android O on, a background caller must use startForegroundService. The service
            // then calls startForeground in onStartCommand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }
}
