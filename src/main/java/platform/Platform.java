/*
 * Provides two helpers for concurrent code: a map made by Netty's PlatformDependent, and a
 * reflective field updater that reports failure as null instead of throwing. The class keeps no
 * state and cannot be instantiated.
 */
package platform;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import io.netty.util.internal.PlatformDependent;

/**
 * What the running platform offers for concurrent structures.
 */
public final class Platform {

    /**
     * A new concurrent hash map, as Netty makes one for this platform.
     */
    public static <K, V> ConcurrentMap<K, V> newConcurrentMap() {
        return PlatformDependent.newConcurrentHashMap();
    }

    /**
     * An updater for the named reference field of the class, or null when none can be made here
     * (no such field, or not one this class may reach).
     */
    @SuppressWarnings("unchecked")
    public static <U, W> AtomicReferenceFieldUpdater<U, W> newFieldUpdater(Class<U> type, String fieldName) {
        try {
            Field field = type.getDeclaredField(fieldName);
            return AtomicReferenceFieldUpdater.newUpdater(type, (Class<W>) field.getType(), fieldName);
        } catch (Throwable ignore) {
            return null;
        }
    }

    private Platform() {
    }
}
