package app.random

import java.util.Random

/**
 * Wraps a per-thread Random, so no thread ever uses another thread's instance.
 */
class ThreadLocalRandomSource : WrappedRandomSource() {
    // One Random instance per thread
    private val randoms = RandomThreadLocal()
    override fun random(): Random {
        return randoms.get()
    }
}
