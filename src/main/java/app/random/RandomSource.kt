/*
 * An abstract int source whose companion passes nextInt to one RandomFactory-created instance, so
 * RandomSource.nextInt() works directly.
 */
package app.random

import java.io.Serializable

abstract class RandomSource {
    abstract fun nextInt(): Int

    companion object DefaultRandom : RandomSource(), Serializable {
        private val instance: RandomSource = RandomFactory.create()

        override fun nextInt(): Int {
            return instance.nextInt()
        }
    }
}
