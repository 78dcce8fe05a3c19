/*
 * Base of every server request: subclasses implement execute, callers run executeWithRelogin, and
 * isFor lets a queue pick requests by type. Any field a subclass adds must be Serializable too,
 * since the whole request is stored.
 */
package com.jalberix.ordermanagement.transport.task;

import android.content.Context;

import java.io.Serializable;

import api.OrderApiClient;
import app.json.ApiResponse;

/**
 * A request to the server, run by OrderManager off the main thread. Serializable, so that a request
 * made offline can wait in the store until the sync sends it.
 */
public abstract class TransportTask implements Serializable {

    protected abstract ApiResponse execute(Context context, OrderApiClient apiClient);

    /** Runs the request; ReloginRequest renews an expired session once and runs it again. */
    public ApiResponse executeWithRelogin(Context context, OrderApiClient apiClient) {
        return execute(context, apiClient);
    }

    /** True when this request is of one of the given types. */
    public boolean isFor(Class<?>... types) {
        for (Class<?> type : types) {
            // isInstance also matches subclasses, so passing a base type selects all its subtypes;
            // passing no types gives false.
            if (type.isInstance(this)) {
                return true;
            }
        }
        return false;
    }
}
