/*
 * Schedules a single listener call on a Netty EventExecutor. The class has only a static method
 * and cannot be instantiated.
 */
package app.concurrent;

import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

/**
 * Tells listeners that a future is done.
 */
final class FutureCallbacks {

    /**
     * Runs the listener's operationComplete with the future as a task of the executor. A failure of
     * the listener is thrown there, wrapped when it is checked.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void notifyListener(final EventExecutor executor, final Future<?> future, final GenericFutureListener<?> listener) {
        // The listener runs later on the executor's thread, not the caller's. notifyListener
        // returns as soon as the task is handed over.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The raw cast is needed because a GenericFutureListener<?> cannot accept a
                // Future<?> in operationComplete.
                try {
                    ((GenericFutureListener) listener).operationComplete(future);
                } catch (RuntimeException e) {
                    // Unchecked exceptions pass through unchanged and checked ones are wrapped.
                    // Errors are not caught at all.
                    throw e;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }


    private FutureCallbacks() {
    }

}
