/*
 * Bridges the blocking get calls of java.util.concurrent.Future onto a Netty future. Each get
 * first waits with await, then reads cause and getNow, which subclasses supply, so a subclass only
 * has to report completion and outcome.
 */
package app.concurrent;

import io.netty.util.concurrent.Future;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Both get methods read cause(): null returns the value. A CancellationException is rethrown
 * as is. Any other failure is wrapped in ExecutionException.
 */
public abstract class BaseFuture<V> implements Future<V> {

    @Override
    public V get() throws InterruptedException, ExecutionException {
        // Blocks until done; an interrupt arrives as InterruptedException before the outcome is
        // read.
        await();

        Throwable failure = cause();
        if (failure == null) {
            return getNow();
        } else if (failure instanceof CancellationException) {
            throw (CancellationException) failure;
        } else {
            throw new ExecutionException(failure);
        }
    }


    @Override
    public V get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // A false return means the wait ran out, so TimeoutException is thrown before cause is
        // ever read.
        if (!await(timeout, unit)) {
            throw new TimeoutException();
        }

        Throwable failure = cause();
        if (failure == null) {
            return getNow();
        } else if (failure instanceof CancellationException) {
            throw (CancellationException) failure;
        } else {
            throw new ExecutionException(failure);
        }
    }

}
