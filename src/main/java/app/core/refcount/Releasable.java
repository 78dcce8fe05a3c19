package app.core.refcount;

/**
 * Indicating that the resources can be released.
 */
public interface Releasable {
    /**
     * Returns the reference count of this resource.
     */
    public int refCnt();

    /**
     * Releases this resource.
     */
    boolean release();
}
