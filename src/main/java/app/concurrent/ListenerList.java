/*
 * Growable array of future listeners that starts with two entries and doubles when full.
 * getListeners exposes the backing array, so readers must pair it with getSize.
 */
package app.concurrent;

import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.Arrays;

final class ListenerList {

    private GenericFutureListener<? extends Future<?>>[] listeners;
    private int size;


    ListenerList(final GenericFutureListener<? extends Future<?>> l0, final GenericFutureListener<? extends Future<?>> l1) {
        listeners = new GenericFutureListener[2];
        listeners[0] = l0;
        listeners[1] = l1;
        size = 2;
    }


    public void add(final GenericFutureListener<? extends Future<?>> l) {
        GenericFutureListener<? extends Future<?>>[] current = listeners;
        final int size = this.size;

        // Resize if more space needed
        if (size == current.length) {
            // Capacity goes 2, 4, 8. Both the field and the local are reassigned, so the write
            // below lands in the new array.
            current = listeners = Arrays.copyOf(listeners, size << 1);
        }

        // Set new value and increment size
        current[size] = l;
        this.size = size + 1;
    }


    /**
     * Returns the backing array itself; slots from getSize() up are empty, e.g. three listeners
     * give length 4 with one null.
     */
    public GenericFutureListener<? extends Future<?>>[] getListeners() {
        return listeners;
    }


    public int getSize() {
        return size;
    }

}
