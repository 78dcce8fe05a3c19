/*
 * Sets the offsets of each list item: a gap before every item, plus one after the last when
 * includeEdge is set, so adjacent gaps never add up twice.
 */
package app.listener

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the items of a linear list. With includeEdge the first and last items also
 * keep a gap to the list's edges; vertical tells which way the list runs.
 */
class SpacingItemDecoration @JvmOverloads constructor(
    private val spacing: Int,
    private val includeEdge: Boolean = true,
    private val vertical: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            // Views with no adapter position get no offsets set.
            return
        }
        val last = position == state.itemCount - 1
        // With spacing 8 and three items, includeEdge true gives before/after 8/0, 8/0, 8/8, and
        // false gives 0/0, 8/0, 8/0. A single item is both first and last.
        val before = if (position == 0) (if (includeEdge) spacing else 0) else spacing
        val after = if (last && includeEdge) spacing else 0
        if (vertical) {
            outRect.set(0, before, 0, after)
        } else {
            outRect.set(before, 0, after, 0)
        }
    }
}
