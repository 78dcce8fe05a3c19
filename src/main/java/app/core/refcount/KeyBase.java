/*
 * Gives every key a name and an id drawn from one shared counter, so ids are unique across all
 * subclasses in the process.
 */
package app.core.refcount;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the keys: each instance gets its own id, in the order they are made.
 */
public abstract class KeyBase {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    protected final String name;
    private final int id;

    protected KeyBase(String name) {
        this.name = name;
        // The first instance gets 1. After Integer.MAX_VALUE instances, the counter wraps to
        // negative ids.
        this.id = NEXT_ID.incrementAndGet();
    }

    public final int id() {
        return id;
    }
}
