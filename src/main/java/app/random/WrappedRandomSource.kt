/*
 * random() is called on every nextInt, so subclasses may hand back a per-thread Random.
 */
package app.random

import java.util.Random

/**
 * A source that takes its numbers from a java.util.Random.
 */
abstract class WrappedRandomSource : RandomSource() {
    abstract fun random(): Random

    override fun nextInt(): Int = random().nextInt()
}
