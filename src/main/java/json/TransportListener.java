/*
 * Gets the outcome of a request as a result, an error or a cancellation, each with the task and
 * its numeric id so one listener can tell several requests apart.
 */
package json;

import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.TransportTask;

/**
 * Hears the requests that OrderManager runs, on the main thread. result is the request's
 * ApiResponse (for example a UnitResponse).
 */
public interface TransportListener {
    void onResult(TransportTask task, int taskId, Object result);

    void onError(TransportTask task, int taskId, ErrorWithReason error);

    void onCancelled(TransportTask task, int taskId);
}
