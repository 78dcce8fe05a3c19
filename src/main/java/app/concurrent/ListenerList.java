package app.concurrent;

import java.util.Arrays;

/**
 * Growable listener array. It starts holding exactly two, so it is only needed once a second
 * listener arrives.
 */
final class ListenerList {

    private FutureListener<? extends ListenableFuture<?>>[] listeners;
    private int size;


    ListenerList(final FutureListener<? extends ListenableFuture<?>> l0, final FutureListener<? extends ListenableFuture<?>> l1) {
        listeners = new FutureListener[2];
        listeners[0] = l0;
        listeners[1] = l1;
        size = 2;
    }


    public void add(final FutureListener<? extends ListenableFuture<?>> l) {
        FutureListener<? extends ListenableFuture<?>>[] current = listeners;
        final int size = this.size;

        // Resize if more space needed
        if (size == current.length) {
            // Capacity doubles when full: 2, then 4, then 8.
            current = listeners = Arrays.copyOf(listeners, size << 1);
        }

        // Set new value and increment size
        current[size] = l;
        this.size = size + 1;
    }


    /**
     * Returns the backing array. Slots from getSize() onward may be null, so callers must stop at
     * getSize().
     */
    public FutureListener<? extends ListenableFuture<?>>[] getListeners() {
        return listeners;
    }


    public int getSize() {
        return size;
    }

}
