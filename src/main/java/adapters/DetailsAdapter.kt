/*
 * Shows a map of names and values as rows of key-value views, and reports a long-pressed row's
 * name and value to the listener set by setCopyListener().
 */
package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.ordermanagement.ui.support.views.KeyValueTextView

/**
 * The order's custom fields, one name and value per row; a long press hands the row to the copy
 * listener.
 */
class DetailsAdapter : RecyclerView.Adapter<DetailsAdapter.DetailHolder>() {
    private var details: List<Map.Entry<String, String>> = emptyList()
    private var copyListener: ((String, String) -> Unit)? = null

    fun setCopyListener(listener: (name: String, value: String) -> Unit) {
        copyListener = listener
    }

    /**
     * Rows keep the map's order; the caller notifies the change.
     */
    fun setDetails(details: Map<String, String>) {
        // Copies the entries, so later changes to the passed map show only after the next
        // setDetails() call and notify.
        this.details = ArrayList(details.entries)
    }

    override fun getItemCount(): Int = details.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailHolder {
        val view = KeyValueTextView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return DetailHolder(view)
    }

    override fun onBindViewHolder(holder: DetailHolder, position: Int) {
        val entry = details[position]
        holder.view.setKey(entry.key)
        holder.view.setValue(entry.value)
        // Set on every bind, replacing the listener a recycled view had. It returns true,
        // consuming the press, only when a copy listener exists.
        holder.view.setOnLongClickListener {
            copyListener?.invoke(entry.key, entry.value)
            copyListener != null
        }
    }

    class DetailHolder(val view: KeyValueTextView) : RecyclerView.ViewHolder(view)
}
