/*
 * Precomputes last from the bounds and step, so iteration and isEmpty only need to compare against
 * it.
 */
package app.range

/**
 * The ints from first to last (last included) in steps of step; last is the last value that
 * whole steps from the start reach within the end.
 */
public open class IntProgression internal constructor(start: Int, endInclusive: Int, step: Int) : Iterable<Int> {
    val first: Int = start
    /**
     * Example: for 1 to 9 by 3, floorMod(9,3)=0 and floorMod(1,3)=1, and floorMod(-1,3)=2, so last
     * is 7 and the values are 1, 4, 7.
     */
    val last: Int = lastElement(start, endInclusive, step)
    val step: Int = step

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    /**
     * A start already past the end leaves last at the end: 5 to 1 by 1 has last 1, which is below
     * first, so the progression is empty.
     */
    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    companion object {
        fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression =
            IntProgression(rangeStart, rangeEnd, step)

        private fun lastElement(start: Int, end: Int, step: Int): Int = when {
            step > 0 -> if (start >= end) end else end - Math.floorMod(Math.floorMod(end, step) - Math.floorMod(start, step), step)
            step < 0 -> if (start <= end) end else end + Math.floorMod(Math.floorMod(start, -step) - Math.floorMod(end, -step), -step)
            else -> throw IllegalArgumentException("Step is zero.")
        }
    }
}
