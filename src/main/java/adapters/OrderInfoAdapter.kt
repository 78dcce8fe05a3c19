/*
 * Shows the fields that OrderInfoField collects for an order as rows of key-value views, each row
 * a label string resource with its text.
 */
package adapters

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.orders3.OrderInfoField
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.ui.support.views.KeyValueTextView

/**
 * The info grid of an order: one labelled value per cell (name, phone, times, code, weight,
 * volume), only for the fields that have a value.
 */
class OrderInfoAdapter : RecyclerView.Adapter<OrderInfoAdapter.InfoHolder>() {
    private var fields: List<OrderInfoField> = emptyList()

    /**
     * Reads the order's fields again; the caller notifies the change.
     */
    fun updateOrder(activity: Activity?, order: Order?) {
        // A missing activity or order empties the list, so the grid shows no rows rather than old
        // ones.
        fields = if (activity == null || order == null) emptyList() else OrderInfoField.collectFields(activity, order)
    }

    override fun getItemCount(): Int = fields.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoHolder {
        val view = KeyValueTextView(parent.context)
        // Every row spans the list's width and is as tall as its text.
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return InfoHolder(view)
    }

    override fun onBindViewHolder(holder: InfoHolder, position: Int) {
        val field = fields[position]
        // The label is a string resource, looked up with the row's own context on every bind.
        holder.view.setKey(holder.view.context.getString(field.resId))
        holder.view.setValue(field.text)
    }

    class InfoHolder(val view: KeyValueTextView) : RecyclerView.ViewHolder(view)
}
