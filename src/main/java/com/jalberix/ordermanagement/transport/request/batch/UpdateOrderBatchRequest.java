/*
 * Pushes the store's pending order updates in a fixed order: load them, fetch the server time,
 * send the update batch, then the optional signature batch. The server time is fetched once and
 * passed to every item's conversion in both batches. When that fetch fails, nothing is sent,
 * committed or rolled back. Each pending item is cast to JsonConverter, so everything
 * getPendingUpdates returns must implement it.
 */
package com.jalberix.ordermanagement.transport.request.batch;

import android.content.Context;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.transport.response.ServerTimeResponse;
import com.jalberix.ordermanagement.transport.task.TransportTask;

import api.OrderApiClient;

import app.json.ApiResponse;
import app.json.JsonConverter;
import app.order.data.MessageStore;
import a6.AppSettings;
import app.util.AccessUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * Dispatches local order updates, then sends a second batch if the unit requires signatures.
 * Rolls back pending updates if either batch fails; that error, or the server time error, is
 * returned.
 */
public class UpdateOrderBatchRequest extends TransportTask {
    /**
     * Sends all pending order updates, then signatures if required.
     */
    @Override
    protected ApiResponse execute(Context context, OrderApiClient client) {
        MessageStore store = MessageStore.getInstance(context);
        AppSettings prefs = OrderApp.getPreferences(context);
        String sid = prefs.getSessionId();
        List<TransportTask> updateItems = null;
        // A failure to read pending updates is only printed, and updateItems then stays null.
        try {
            updateItems = store.getPendingUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerTimeResponse timeResponse = client.getServerTime(sid);
        // When the time request fails, pending updates are left untouched and the time error is
        // returned.
        if (timeResponse.isSuccess()) {
            ApiResponse result = client.runBatch(buildUpdateJson(context, updateItems, timeResponse.getServerTime()), sid);
            // The signature batch runs only after the update batch succeeded, so a failed first
            // batch is never followed by a second.
            if (result.isSuccess() && AccessUtils.isSignatureRequired(OrderApp.getPreferences(context))) {
                result = client.runBatch(buildSignatureJson(context, updateItems, timeResponse.getServerTime()), sid);
            }
            if (!result.isSuccess()) {
                store.rollbackUpdates();
                return result;
            }
            // Reached only when every batch sent succeeded; the response returned is built from
            // timeResponse's error, not from a batch result.
            store.commitUpdates();
        }
        return new ApiResponse(timeResponse.error);
    }

    /** Converts pending update items into a JSON array. */
    private String buildUpdateJson(Context context, List<TransportTask> items, Long serverTime) {
        JSONArray jsonArray = new JSONArray();
        for (TransportTask item : items) {
            JsonConverter converter = (JsonConverter) item;
            AppSettings prefs = OrderApp.getPreferences(context);
            // The flag is true only when signatures are not required, so the same setting decides
            // both this flag and whether the signature batch follows.
            jsonArray.put(converter.convert(context, serverTime, !AccessUtils.isSignatureRequired(prefs)));
        }
        return jsonArray.toString();
    }

    /** Converts pending update items into a JSON array using the default conversion. */
    private String buildSignatureJson(Context context, List<TransportTask> items, Long serverTime) {
        JSONArray jsonArray = new JSONArray();
        for (TransportTask item : items) {
            JsonConverter converter = (JsonConverter) item;
            jsonArray.put(converter.convertDefault(context, serverTime));
        }
        return jsonArray.toString();
    }
}
