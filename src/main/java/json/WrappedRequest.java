/*
 * Runs a request that was saved in MessageStore and removes its stored row once the server accepts
 * it. The outer task delegates to the inner one through executeWithRelogin. Only a successful
 * response deletes the row by id, so after a failed send the row stays in place.
 */
package json;

import android.content.Context;

import com.jalberix.ordermanagement.transport.task.TransportTask;

import api.OrderApiClient;
import app.json.ApiResponse;
import app.order.data.MessageStore;

/**
 * A request that waited in the store, with the id of its row there; running it runs the request.
 */
public class WrappedRequest extends TransportTask {
    private final long id;
    private final TransportTask request;

    public WrappedRequest(long id, TransportTask request) {
        this.id = id;
        this.request = request;
    }

    public long getId() {
        return id;
    }

    public TransportTask getRequest() {
        return request;
    }

    /** Once sent, the request leaves the store's queue. */
    @Override
    protected ApiResponse execute(Context context, OrderApiClient apiClient) {
        ApiResponse response = request.executeWithRelogin(context, apiClient);
        if (response.isSuccess()) {
            MessageStore.getInstance(context).deleteRequest(id);
        }
        return response;
    }
}
