/*
 * Turns a list of orders into pager pages, building a new card fragment whenever the pager asks
 * for a position. setOrders swaps the list and notifies the pager, and POSITION_NONE then makes
 * the pager discard and rebuild every existing card.
 */
package app.order.nav

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import app.orders.OrderTopFragment
import app.util.OrderFormatter
import com.jalberix.ordermanagement.model.order.Order

/**
 * Pages of the phone map's pager: one OrderTopFragment card per order.
 */
class OrdersAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private var orders: List<Order> = ArrayList()
    private var isLastRoute = false

    /**
     * isLastRoute marks the route in progress: its cards show their status and the active order's
     * card opens expanded, as rows of the order list do.
     */
    fun setOrders(orders: List<Order>, isLastRoute: Boolean) {
        this.orders = orders
        this.isLastRoute = isLastRoute
        notifyDataSetChanged()
    }

    override fun getCount(): Int = orders.size

    /**
     * The pager asks only for positions below getCount, so orders[0] exists whenever this runs.
     */
    override fun getItem(position: Int): Fragment {
        // Example: with isLastRoute true and indexOfActive returning 2, only page 2 opens
        // expanded; with isLastRoute false, no page does.
        val fragment = OrderTopFragment()
        // The first order's flags decide the numbering, as for the list rows and the map markers.
        fragment.setOrderData(
            orders[position],
            isLastRoute && position == OrderFormatter.indexOfActive(orders),
            OrderFormatter.hasStatusFlags(orders[0]),
            isLastRoute,
            position
        )
        return fragment
    }

    /**
     * Every page is rebuilt after setOrders, since the orders behind the cards may have changed.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
}
