/*
 * Sends every pending message from MessageStore in one pass. If any pending message has files,
 * each request sends itself through its own login call. Otherwise all are converted to one JSON
 * array and sent with runBatch under the stored session ID. The store's sending lock is released
 * after either path, the batch messages are committed only when runBatch succeeds, and the
 * returned ApiResponse is always new and carries no outcome.
 */
package com.jalberix.ordermanagement.transport.request.batch;

import android.content.Context;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.transport.request.SendMessageRequest;
import com.jalberix.ordermanagement.transport.task.TransportTask;

import api.OrderApiClient;

import app.json.ApiResponse;
import app.order.data.MessageStore;
import a6.AppSettings;

import java.util.List;

import org.json.JSONArray;

/**
 * Dispatches pending messages in batch. Falls back to sending individually when any message contains files.
 */
public class SendMessageBatchRequest extends TransportTask {
    /**
     * Loads pending messages and sends them as a batch or individually.
     */
    @Override
    protected ApiResponse execute(Context context, OrderApiClient client) {
        MessageStore store = MessageStore.getInstance(context);
        List<SendMessageRequest> requests = store.getPendingMessages();
        // A message sent on its own is saved as sent by its request; the batch's messages are
        // marked sent only when the batch goes through, so an unsent one stays pending.
        boolean batchSent = false;
        // A single message with files is enough to send the whole list one by one, so a batch
        // never carries files.
        if (hasAnyFiles(requests)) {
            sendEachMessage(requests, context, client);
        } else {
            batchSent = sendBatch(requests, context, client);
        }
        // Released before committing, on both paths, whether or not sending worked.
        store.releaseSendingLock();
        if (batchSent) store.commitMessages();
        return new ApiResponse();
    }

    /** Returns true if any request contains file attachments. */
    private boolean hasAnyFiles(List<SendMessageRequest> requests) {
        for (SendMessageRequest request : requests) {
            if (request.hasFiles()) {
                return true;
            }
        }
        return false;
    }

    /** Sends each message individually via its own login call. */
    private void sendEachMessage(List<SendMessageRequest> requests, Context context, OrderApiClient client) {
        for (SendMessageRequest request : requests) {
            request.login(context, client);
        }
    }

    /** Sends all messages in a single batch request; true when it succeeds. */
    private boolean sendBatch(List<SendMessageRequest> requests, Context context, OrderApiClient client) {
        AppSettings prefs = OrderApp.getPreferences(context);
        String sid = prefs.getSessionId();
        String messagesJson = buildMessagesJson(context, requests);
        // Only the success flag is kept; the batch's error is not passed back to execute.
        return client.runBatch(messagesJson, sid).isSuccess();
    }

    /** Converts a list of SendMessageRequest into a JSON array string. */
    private String buildMessagesJson(Context context, List<SendMessageRequest> requests) {
        JSONArray jsonArray = new JSONArray();
        for (SendMessageRequest message : requests) {
            // Each message is converted with a null server time and false as the third argument,
            // whereas the update batch passes the fetched server time.
            jsonArray.put(message.convert(context, null, false));
        }
        return jsonArray.toString();
    }
}
