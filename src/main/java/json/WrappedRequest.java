package json;

import android.content.Context;

import com.jalberix.ordermanagement.transport.task.TransportTask;

import api.OrderApiClient;
import app.json.ApiResponse;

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

    @Override
    protected ApiResponse execute(Context context, OrderApiClient apiClient) {
        return request.executeWithRelogin(context, apiClient);
    }
}
