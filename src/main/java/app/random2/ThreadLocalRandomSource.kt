package app.random2

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {

    /**
     * Each call returns the calling thread's own generator, so threads share no instance and need
     * no locking.
     */
    override val defaultRandom: Random
        get() = ThreadLocalRandom.current()
}
