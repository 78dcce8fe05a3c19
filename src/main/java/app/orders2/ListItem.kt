/*
 * The host calls the same methods on every pane, so each pane learns of changes only through these
 * calls. refreshOrders defaults to doing nothing, so only panes that reload need to implement it.
 */
package app.orders2

import com.jalberix.ordermanagement.model.order.Order

/**
 * A pane that shows the orders of the selected route (the list, the map, the map pager). The host
 * passes every change to each visible pane.
 */
interface ListItem {
    fun showOrders(orders: List<Order>, sameOrders: Boolean, isLastRoute: Boolean)

    fun highlightOrder(index: Int)

    /**
     * Drops the shown orders while new ones load.
     */
    fun clearOrders()

    fun clearSelection()

    /**
     * Asks the host for the orders again; panes that only show what they are given do nothing.
     */
    fun refreshOrders() {}
}
