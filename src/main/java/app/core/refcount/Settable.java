/*
 * Declares a single write that stores a value of type T.
 */
package app.core.refcount;

public interface Settable<T> {
    void set(T t);
}
