package app.core.refcount;

/**
 * Store of values addressed by AttributeKey. In DefaultAttributeMap, repeated lookups with one key
 * return the same handle.
 */
public interface AttributeMap {
    /**
     * Gets a Attribute with the specified key.
     */
    <T> Settable<T> attribute(AttributeKey<T> key);
}
