/*
 * Supplies the calling thread's ThreadLocalRandom as the random source for WrappedRandomSource.
 */
package app.random2

import app.random.WrappedRandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : WrappedRandomSource() {

    override fun random(): Random = ThreadLocalRandom.current()
}
