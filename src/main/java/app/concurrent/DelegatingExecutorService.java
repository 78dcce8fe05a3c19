/*
 * Passes each execute, submit, invoke and schedule call to whichever executor next() returns, so
 * successive calls may go to different group members. Subclasses supply next(), shutdown and the
 * three-argument shutdownGracefully; this class adds the java.util.concurrent methods and a
 * default graceful shutdown on top of them.
 */
package app.concurrent;

import io.netty.util.concurrent.EventExecutorGroup;
import io.netty.util.concurrent.ScheduledFuture;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class DelegatingExecutorService implements EventExecutorGroup {

    @Override
    public void execute(final Runnable command) {
        // next() is asked again on every call, so two commands may run on different executors,
        // with no ordering between them implied here.
        next().execute(command);
    }


    /**
     * Left abstract; shutdownNow below goes through it.
     */
    @Override
    @Deprecated
    public abstract void shutdown();


    /**
     * Stops the group through shutdown() and always returns an empty list, so callers never get
     * back tasks that had not started.
     */
    @Deprecated
    @Override
    public List<Runnable> shutdownNow() {
        shutdown();
        return Collections.emptyList();
    }


    @Override
    public io.netty.util.concurrent.Future<?> shutdownGracefully() {
        // Default arguments for shutdownGracefully are 2 and 15, both in seconds.
        return shutdownGracefully(2L, 15L, TimeUnit.SECONDS);
    }


    /**
     * The whole collection goes to one chosen executor, whose own invokeAny produces the result.
     */
    @Override
    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return next().invokeAny(tasks);
    }


    /**
     * A single next() call picks one executor, so every task of one invokeAll batch goes to that
     * same executor.
     */
    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return next().invokeAll(tasks);
    }


    @Override
    public <T> T invokeAny(final Collection<? extends Callable<T>> tasks, final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return next().invokeAny(tasks, timeout, unit);
    }


    @Override
    public <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks, final long timeout, final TimeUnit unit) throws InterruptedException {
        return next().invokeAll(tasks, timeout, unit);
    }


    /**
     * A periodic task stays with the executor chosen when it was scheduled; the returned
     * ScheduledFuture comes from that executor.
     */
    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(final Runnable command, final long initialDelay, final long period, final TimeUnit unit) {
        return next().scheduleAtFixedRate(command, initialDelay, period, unit);
    }


    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(final Runnable command, final long initialDelay, final long delay, final TimeUnit unit) {
        return next().scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }


    @Override
    public ScheduledFuture<?> schedule(final Runnable command, final long delay, final TimeUnit unit) {
        return next().schedule(command, delay, unit);
    }


    @Override
    public <V> ScheduledFuture<V> schedule(final Callable<V> callable, final long delay, final TimeUnit unit) {
        return next().schedule(callable, delay, unit);
    }


    @Override
    public io.netty.util.concurrent.Future<?> submit(final Runnable task) {
        return next().submit(task);
    }


    @Override
    public <T> io.netty.util.concurrent.Future<T> submit(final Runnable task, final T result) {
        return next().submit(task, result);
    }


    @Override
    public <T> io.netty.util.concurrent.Future<T> submit(final Callable<T> task) {
        return next().submit(task);
    }

}
