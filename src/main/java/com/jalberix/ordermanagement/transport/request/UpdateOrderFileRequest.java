/*
 * Uploads a file as an attachment of one order, for use as a deferred request. login reads the
 * session ID, item ID and image quality from preferences, passes the file path through
 * FileUtils.fixImageOrientation and sends the returned path with attachFile. saveForLater returns
 * a new ApiResponse and keeps nothing.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import com.jalberix.ordermanagement.OrderApp;

import api.OrderApiClient;

import app.json.ApiResponse;
import a6.AppSettings;
import app.util.FileUtils;

import java.io.File;

import remote.DeferredRequest;

public class UpdateOrderFileRequest extends ReloginRequest implements DeferredRequest {
    private final long orderId;
    private final File file;

    public UpdateOrderFileRequest(long orderId, File file) {
        this.orderId = orderId;
        this.file = file;
    }

    public long getOrderId() {
        return orderId;
    }

    @Override
    public ApiResponse saveForLater(Context context) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse login(Context context, OrderApiClient client) {
        AppSettings prefs = OrderApp.getPreferences(context);
        String sid = prefs.getSessionId();
        long itemId = prefs.getItemId();
        String internalPath = file.getAbsolutePath();
        String filePath = file != null ? FileUtils.fixImageOrientation(internalPath, prefs.getImageQuality()) : internalPath;
        // The upload uses the path returned by fixImageOrientation, not the path of the file given
        // to the constructor.
        return client.attachFile(orderId, itemId, new File(filePath), sid);
    }
}
