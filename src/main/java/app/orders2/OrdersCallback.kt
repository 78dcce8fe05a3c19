/*
 * Receives orders grouped by Long key with a selected route id, or a reset.
 */
package app.orders2

import com.jalberix.ordermanagement.model.order.Order

interface OrdersCallback {
    fun onOrdersLoaded(ordersMap: Map<Long, List<Order>>?, selectedRouteId: Long)
    fun onReset()
}
