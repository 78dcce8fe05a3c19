package app.core.refcount;

public final class ReleaseUtil {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(ReleaseUtil.class);

    /**
     * Tries to call {@link Releasable#release()} if the specified message implements {@link Releasable}.  If the
     * specified message doesn't implement {@link Releasable}, this method does nothing.
     */
    public static boolean tryRelease(Object msg) {
        // Objects that are not Releasable, including null, return false with no effect.
        if (msg instanceof Releasable) {
            return ((Releasable) msg).release();
        }

        return false;
    }

    /**
     * Calls {@link #tryRelease(Object)} and logs any exception it raises instead of propagating it.
     */
    public static void releaseQuietly(Object msg) {
        // Catches any Throwable, Errors included, so callers never see a release failure. The
        // result of tryRelease is discarded.
        try {
            tryRelease(msg);
        } catch (Throwable e) {
            LOGGER.warn("Failed to release a message: {}", msg, e);
        }
    }

    private ReleaseUtil() {
    }
}
