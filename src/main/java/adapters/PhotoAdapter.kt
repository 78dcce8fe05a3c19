package adapters

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.orders3.ValidationMessage
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.ui.support.views.KeyValueTextView

/**
 * The info grid of an order: one labelled value per cell (name, phone, times, code, weight,
 * volume), only for the fields that have a value.
 */
class PhotoAdapter : RecyclerView.Adapter<PhotoAdapter.InfoHolder>() {
    private var messages: List<ValidationMessage> = emptyList()

    /**
     * Reads the order's fields again; the caller notifies the change.
     */
    fun updateOrder(activity: Activity?, order: Order?) {
        messages = if (activity == null || order == null) emptyList() else ValidationMessage.collectMessages(activity, order)
    }

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoHolder {
        val view = KeyValueTextView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return InfoHolder(view)
    }

    override fun onBindViewHolder(holder: InfoHolder, position: Int) {
        val message = messages[position]
        holder.view.setKey(holder.view.context.getString(message.resId))
        holder.view.setValue(message.text)
    }

    class InfoHolder(val view: KeyValueTextView) : RecyclerView.ViewHolder(view)
}
