/*
 * Declares a generic key type on KeyBase, with a static concurrent map from strings to keys
 * created by Platform.
 */
package app.core.refcount;

import java.util.concurrent.ConcurrentMap;

import platform.Platform;

public final class AttributeKey<T> extends KeyBase {
    private static final ConcurrentMap<String, AttributeKey> KEYS = Platform.newConcurrentMap();

    protected AttributeKey() {
        super(null);
    }
}
