/*
 * Declares a flush operation plus a close that reports its outcome as a boolean.
 */
package app.core.refcount;

public interface Flushable {
    void flush();

    boolean close();
}
