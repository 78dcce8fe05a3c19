package app.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Both get methods read getFailure(): null returns the value. A CancellationException is rethrown
 * as is. Any other failure is wrapped in ExecutionException.
 */
public abstract class BaseFuture<V> implements ListenableFuture<V> {

    @Override
    public V get() throws InterruptedException, ExecutionException {
        await();

        Throwable failure = getFailure();
        if (failure == null) {
            return getValue();
        } else if (failure instanceof CancellationException) {
            throw (CancellationException) failure;
        } else {
            throw new ExecutionException(failure);
        }
    }


    @Override
    public V get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Not done in time means TimeoutException; the failure is not inspected then.
        if (!awaitTimeout(timeout, unit)) {
            throw new TimeoutException();
        }

        Throwable failure = getFailure();
        if (failure == null) {
            return getValue();
        } else if (failure instanceof CancellationException) {
            throw (CancellationException) failure;
        } else {
            throw new ExecutionException(failure);
        }
    }

}
