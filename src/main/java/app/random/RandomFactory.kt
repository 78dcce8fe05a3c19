/*
 * Always returns a new per-thread source; callers see only RandomSource.
 */
package app.random

/**
 * Makes the source behind RandomSource's default instance.
 */
internal object RandomFactory {
    fun create(): RandomSource = ThreadLocalRandomSource()
}
