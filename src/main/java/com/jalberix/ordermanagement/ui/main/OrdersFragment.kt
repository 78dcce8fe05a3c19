/*
 * Shows a list of orders in a RecyclerView, with a summary header row above them whose totals are
 * computed from the same list. The host pushes data through showOrders, which stores isLastRoute,
 * builds the summary strings into fragment fields and hands the list to the inner adapter; the
 * header holder reads those fields when it binds. Row clicks and popup-menu choices are logged to
 * analytics and forwarded to the host activity through OrderListener. highlightOrder and
 * clearSelection change the adapter's selected id and rebind, while setLoading swaps the progress
 * view with the list.
 */
package com.jalberix.ordermanagement.ui.main

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.ui.bindings.FragmentOrdersBinding
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.R
import com.jalberix.ordermanagement.model.order.Order
import app.listener.NavigatorHost
import app.listener.SpacingItemDecoration
import app.order.format.OrderStatusHelper
import app.order.nav.BaseFragment
import app.orders2.ListItem
import app.orders2.OrderViewHolder
import app.util.AppUtils
import app.util.OrderFormatter
import app.util.UiHelper
import util.DialogUtil
import app.util.ViewUtils

class OrdersFragment : BaseFragment(), ListItem {
    private lateinit var binding: FragmentOrdersBinding
    private var adapter: OrdersAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Set in onAttach only when the host activity implements OrderListener; the non-null
     * assertions in menu handling and handleOrderAction depend on that.
     */
    private var listener: OrderListener? = null

    /**
     * Copied from each showOrders call and read at bind time; while false, no row gets the
     * active-order highlight.
     */
    private var isLastRoute = false

    /**
     * Built by updateSummary and read by HeaderHolder.bind; both become empty strings for an empty
     * list.
     */
    private var sumLabel: String? = null
    private var sumDetail: String? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is OrderListener) {
            listener = activity as OrderListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and so the adapter field, across configuration changes; restoreList
        // then reattaches that adapter to the newly inflated RecyclerView.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOrdersBinding.inflate(inflater, container, false)
        binding.recycler.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(activity)
        binding.recycler.setLayoutManager(layoutManager)
        binding.recycler.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.list_item_spacing)))
        return binding.root
    }

    override fun setupList(view: View) {
        adapter = OrdersAdapter()
        binding.recycler.setAdapter(adapter)
    }

    /**
     * With a retained adapter the old list reappears at once; without one the progress view shows
     * until data arrives.
     */
    override fun restoreList(view: View) {
        if (adapter != null) {
            binding.recycler.setAdapter(adapter)
        } else {
            setLoading(true)
        }
    }

    override fun showOrders(orders: List<Order>, sameOrders: Boolean, isLastRoute: Boolean) {
        this.isLastRoute = isLastRoute
        setLoading(false)
        // Runs before the summary and the adapter receive the list, so both see the orders after
        // markMissedOrders has handled them.
        OrderFormatter.markMissedOrders(orders)
        // Computed before setOrders because setOrders calls notifyDataSetChanged, which rebinds
        // the header with the fresh sumLabel and sumDetail.
        updateSummary(orders)
        adapter!!.setOrders(orders)
    }

    fun setEmptyVisible(visible: Boolean) {
        ViewUtils.setVisible(visible, binding.emptyView)
    }

    private fun updateSummary(orders: List<Order>) {
        if (orders.isEmpty()) {
            sumLabel = ""
            sumDetail = ""
        } else {
            val duration = OrderFormatter.getTotalDuration(orders)
            val spanTime = OrderFormatter.getActiveSpan(orders)
            val distance = OrderFormatter.getTotalDistance(orders)
            sumLabel = OrderFormatter.formatDistance(requireActivity(), distance)
            // Gives "<duration> / <span>", each half formatted by formatDuration.
            sumDetail = (OrderFormatter.formatDuration(requireActivity(), duration)
                    + " / " + OrderFormatter.formatDuration(requireActivity(), spanTime))
        }
    }

    private inner class OrdersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var orders: List<Order>? = null
            private set
        /**
         * Index into orders, not into rows, taken from indexOfActive in setOrders.
         */
        private var selectedIndex = 0
        /**
         * -1 means no order is selected; clearSelection resets it to this.
         */
        private var selectedId = -1L
        private var firstFlagged = false

        // one extra row on top for the summary header
        override fun getItemCount(): Int {
            // With 3 orders this gives 4 rows; a null or empty list gives 0, so the header is
            // hidden as well.
            return if (orders != null && !orders!!.isEmpty()) orders!!.size + 1 else 0
        }

        override fun getItemViewType(position: Int): Int {
            // Type 0 is the header and 1 an order row; onCreateViewHolder inflates by these values
            // and onBindViewHolder casts by position, so the two must agree.
            return if (position == 0) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position == 0) {
                (holder as HeaderHolder).bind()
            } else {
                // The header shifts orders down by one, so row 1 shows orders[0].
                val index = position - 1
                val order = orders!![index]
                val vh = holder as OrderViewHolder
                // The active-order highlight applies only while isLastRoute is true; the selected-id
                // highlight applies regardless.
                vh.bind(
                    requireContext(),
                    order,
                    isLastRoute,
                    index == selectedIndex && isLastRoute,
                    order.id == selectedId,
                    firstFlagged,
                    index
                )
                // A new listener on each bind carries this row's order index, so a recycled holder
                // acts on the order it currently shows.
                vh.setClickListener(ActionClickListener(index))
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                val view =
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.item_orders_summary, viewGroup, false)
                HeaderHolder(view)
            } else {
                val view =
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.item_order, viewGroup, false)
                OrderViewHolder(view, true)
            }
        }

        fun setOrders(orders: List<Order>) {
            this.orders = orders
            selectedIndex = OrderFormatter.indexOfActive(orders)
            // True only when the list is non-empty and its first order has status flags; every row
            // receives this same value.
            firstFlagged = !orders.isEmpty() && OrderFormatter.hasStatusFlags(orders[0])
            notifyDataSetChanged()
        }

        fun clear() {
            // An empty list makes getItemCount return 0.
            this.orders = ArrayList()
            notifyDataSetChanged()
        }

        fun setSelectedId(selectedId: Long) {
            // Does not rebind; callers follow it with notifyDataSetChanged.
            this.selectedId = selectedId
        }

        inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val sumLabelView: TextView = itemView.findViewById(R.id.distanceText)
            private val sumDetailView: TextView = itemView.findViewById(R.id.durationText)

            fun bind() {
                // Empty texts leave the views' previous text in place.
                if (!TextUtils.isEmpty(sumLabel)) {
                    sumLabelView.text = sumLabel
                }

                if (!TextUtils.isEmpty(sumDetail)) {
                    sumDetailView.text = sumDetail
                }
            }
        }

        inner class ActionClickListener(private val position: Int) : View.OnClickListener {
            override fun onClick(v: View) {
                // One listener serves both the row and its more button, told apart by view id.
                if (v.id == R.id.orderItem) {
                    handleOrderAction(position)
                } else if (v.id == R.id.moreButton) {
                    val phoneLinked = !TextUtils.isEmpty(
                        orders!![position].p!!.p
                    )
                    // The popup is shown only when isFlaggedAny is false, so hasMenu always
                    // reaches showPopupMenu as false.
                    val hasMenu = OrderStatusHelper.isFlaggedAny(orders!![position])
                    if (!hasMenu) {
                        UiHelper.showPopupMenu(
                            v,
                            MenuItemClickListener(position),
                            phoneLinked,
                            hasMenu
                        )
                    }
                }
            }
        }

        private inner class MenuItemClickListener(private val position: Int) : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val order = orders!![position]
                if (item.itemId == R.id.actionConfirm || item.itemId == R.id.actionReject) {
                    // Where isPhoneOrPortrait is false, confirm and reject are consumed with no
                    // logging and no status change.
                    if (!AppUtils.isPhoneOrPortrait(context)) {
                        return true
                    }
                    val analytics = OrderApp.getAnalyticsTracker(activity!!)
                    analytics!!.onOrderListAction(
                        if (item.itemId == R.id.actionConfirm) AnalyticsTracker.OrderAction.CONFIRM else AnalyticsTracker.OrderAction.REJECT
                    )
                    // 1 = confirm, 2 = reject
                    listener!!.onStatusChanged(
                        orders,
                        position,
                        if (item.itemId == R.id.actionConfirm) 1 else 2
                    )
                } else if (item.itemId == R.id.actionCall) {
                    // The call is logged and placed only when p.p is non-empty.
                    if (!TextUtils.isEmpty(order.p!!.p)) {
                        val analytics = OrderApp.getAnalyticsTracker(activity!!)
                        analytics!!.onOrderListAction(AnalyticsTracker.OrderAction.CALL)
                        ViewUtils.callPhone(context!!, order.p!!.p)
                    }
                } else if (item.itemId == R.id.actionNavigate) {
                    val analytics = OrderApp.getAnalyticsTracker(activity!!)
                    analytics!!.onOrderListAction(AnalyticsTracker.OrderAction.NAVIGATE_TO)
                    OrderFormatter.showOnMap(activity!!, order.y.toDouble(), order.x.toDouble(), 15)
                }
                return true
            }
        }
    }

    /**
     * Logs a details action, then forwards index to the listener with ignoreStatus false; when the
     * navigator shows an order-info fragment whose canSend is true, that forward becomes the
     * callback of a discard-changes dialog instead.
     */
    private fun handleOrderAction(index: Int) {
        val analytics = OrderApp.getAnalyticsTracker(requireActivity())
        analytics!!.onOrderListAction(AnalyticsTracker.OrderAction.DETAILS)
        val baseActivity = activity as NavigatorHost
        val navigator = baseActivity.navigator
        if (navigator.isOrderInfoVisible) {
            val fragment = navigator.orderInfoFragment
            // ask for confirmation before switching away from the shown order
            if (fragment != null && fragment.canSend) {
                DialogUtil.showDiscardChangesDialog(
                    requireActivity()
                ) { listener!!.onItemAction(index, false) }
                // Returns so the listener is not also called at once; it runs only through the
                // dialog callback.
                return
            }
        }
        listener!!.onItemAction(index, false)
    }

    override fun highlightOrder(index: Int) {
        if (adapter == null || index == RecyclerView.NO_POSITION) {
            return
        }
        val orders = adapter!!.orders
        // Stores the id rather than the index, so the highlight follows the order to whatever row
        // it lands in after a later setOrders.
        adapter!!.setSelectedId(orders!![index].id)
        adapter!!.notifyDataSetChanged()
        val first = layoutManager!!.findFirstVisibleItemPosition()
        val last = layoutManager!!.findLastVisibleItemPosition()
        // The order's row is index + 1, below the summary header. Scrolls only when that row lies
        // outside first..last, so a row already in that range stays put.
        if (index + 1 < first || index + 1 > last) {
            // For index 4 the target row is 5: with rows 2..6 visible nothing moves, with rows
            // 0..3 visible it scrolls to row 5.
            layoutManager!!.scrollToPosition(index + 1)
        }
    }

    override fun clearOrders() {
        if (adapter != null) {
            adapter!!.clear()
        }
        // The adapter is emptied first, then the progress view replaces the list until showOrders
        // calls setLoading(false).
        setLoading(true)
    }

    private fun setLoading(loading: Boolean) {
        // binding is lateinit and set in onCreateView, so calls made while no view exists are
        // ignored.
        if (view == null) {
            return
        }
        ViewUtils.setVisible(loading, binding.progress)
        ViewUtils.setVisible(!loading, binding.recycler)
    }

    override fun clearSelection() {
        adapter!!.setSelectedId(-1)
        adapter!!.notifyDataSetChanged()
    }

    interface OrderListener {
        fun onItemAction(index: Int, ignoreStatus: Boolean)
        fun onStatusChanged(orders: List<Order>?, index: Int, status: Int)
        fun onRouteSelected(routeId: Long, selfTraced: Boolean)
    }

    companion object
}
