/*
 * Future that is already complete when created: cancel fails, isDone is true and await returns at
 * once, so get never blocks. Each added listener goes straight to FutureCallbacks with the
 * executor given at construction; subclasses supply the outcome through cause and getNow.
 */
package app.concurrent;

import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.concurrent.TimeUnit;

public abstract class ImmediateFuture<V> extends BaseFuture<V> {

    private final EventExecutor executor;


    protected ImmediateFuture(final EventExecutor executor) {
        this.executor = executor;
    }


    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        return false;
    }


    @Override
    public boolean isCancelled() {
        return false;
    }


    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public Future<V> await() throws InterruptedException {
        // Thread.interrupted tests and clears the flag, so a pending interrupt is used up here and
        // turned into InterruptedException even though nothing waits.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        return this;
    }


    @Override
    public boolean await(final long timeout, final TimeUnit unit) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }

        return true;
    }


    @Override
    public Future<V> addListener(final GenericFutureListener<? extends Future<? super V>> listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }

        // No listener list is kept: the future is already done, so each listener is handed over at
        // the moment it is added.
        FutureCallbacks.notifyListener(getExecutor(), this, listener);
        return this;
    }


    protected EventExecutor getExecutor() {
        return executor;
    }

}
