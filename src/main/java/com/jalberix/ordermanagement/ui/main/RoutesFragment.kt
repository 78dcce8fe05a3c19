/*
 * Shows one row per route, built from a map of route id to that route's orders delivered through
 * onOrdersLoaded. Each row's name, date and address come from the first order of its list, while
 * totals and a badge are computed over all its orders at bind time. Tapping a row reports the
 * route's id to the host through OrdersFragment.OrderListener, which onAttach stores when the host
 * implements it. onReset and onOrdersLoaded switch between the progress view and the list.
 */
package com.jalberix.ordermanagement.ui.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.bindings.FragmentRoutesBinding
import app.ui.bindings.ItemRouteBinding
import com.jalberix.ordermanagement.R
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.model.order.Route
import app.listener.SpacingItemDecoration
import app.order.format.OrderStatusHelper
import app.order.nav.BaseFragment
import app.orders2.OrdersCallback
import app.util.OrderFormatter
import app.util.ViewUtils
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class RoutesFragment : BaseFragment(), OrdersCallback {
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var binding: FragmentRoutesBinding
    private var adapter: RoutesAdapter? = null
    private var listener: OrdersFragment.OrderListener? = null

    override fun onReset() {
        setLoading(true)
    }

    override fun onOrdersLoaded(ordersMap: Map<Long, List<Order>>?, selectedRouteId: Long) {
        if (adapter != null) {
            // A null map is shown as an empty list; without an adapter the data is dropped, though
            // the list is still revealed.
            adapter!!.setRoutes(ordersMap ?: emptyMap(), selectedRouteId)
        }
        setLoading(false)
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is OrdersFragment.OrderListener) {
            listener = activity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the adapter across configuration changes so restoreList can reattach it.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRoutesBinding.inflate(inflater, container, false)
        binding.recycler.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(activity)
        binding.recycler.setLayoutManager(layoutManager)
        binding.recycler.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.list_item_spacing)))
        return binding.root
    }

    override fun setupList(view: View) {
        adapter = RoutesAdapter(object : RoutesAdapter.Companion.OnItemClickListener<Route> {
            override fun onItemClick(item: Route, v: View, position: Int) {
                if (listener != null) {
                    // Sends the route's id with selfTraced false.
                    listener!!.onRouteSelected(item.id, false)
                }
            }
        })
        binding.recycler.setAdapter(adapter)
    }

    override fun restoreList(view: View) {
        if (adapter != null) {
            binding.recycler.setAdapter(adapter)
        } else {
            setLoading(true)
        }
    }

    class RoutesAdapter(private val clickListener: RoutesAdapter.Companion.OnItemClickListener<Route>) :
        RecyclerView.Adapter<RoutesAdapter.RouteHolder>() {
        private var routes: Map<Long, List<Order>>? = null
        private var selectedRouteId: Long? = null

        override fun getItemCount(): Int {
            // One row per map key.
            return if (routes == null) 0 else routes!!.keys.size
        }

        override fun onBindViewHolder(holder: RouteHolder, position: Int) {
            // Rows follow the map's key iteration order, rebuilt as a list on every bind; a key
            // whose list is missing leaves the row's previous content.
            val keys = routes?.keys?.toList()
            if (keys != null) {
                val value = routes?.get(keys[position])
                if (value != null) {
                    holder.bindOrders(value)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteHolder {
            val binding = ItemRouteBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_route, parent, false))
            return RouteHolder(binding, clickListener)
        }

        fun setRoutes(ordersMap: Map<Long, List<Order>>, selectedRouteId: Long?) {
            // Only setRoutes changes the selection; bindOrders compares each row's route id with
            // it to choose the background.
            this.selectedRouteId = selectedRouteId
            this.routes = ordersMap
            notifyDataSetChanged()
        }

        fun getSelectedRouteId(): Long? {
            return selectedRouteId
        }

        inner class RouteHolder(
            private val binding: ItemRouteBinding,
            clickListener: RoutesAdapter.Companion.OnItemClickListener<Route>?
        ) : RecyclerView.ViewHolder(binding.root) {
            private var route: Route? = null

            init {
                binding.row.setOnClickListener { v ->
                    if (clickListener != null) {
                        clickListener.onItemClick(route!!, v!!, route!!.id.toInt())
                    }
                }

            }

            fun bindOrders(orders: List<Order>) {
                // An empty list leaves the row unchanged, including the route kept from its
                // earlier bind.
                if (orders.isEmpty()) {
                    return
                }
                route = orders[0].p!!.r
                binding.routeName.text = route?.n
                binding.dateText.setText(OrderFormatter.formatDateTime(orders[0], binding.root.context))
                binding.addressText.text = orders[0].p!!.a
                binding.countText.text = orders.size.toString()

                var confirmAll = true
                var codeSum = 0.0
                var weightSum = 0.0
                var priceSum = 0.0
                // Each value is converted inside its own try, so an order whose value fails is
                // skipped for that sum only; codes "2.5", "abc" and "1" add up to 3.5.
                for (order in orders) {
                    try {
                        val code = order.p!!.c
                        codeSum += code.toDouble()
                    } catch (ex: Exception) {
                        // do nothing
                    }
                    try {
                        // Price and weight count only orders without status flags, whereas the
                        // code sum counts every order.
                        if (!OrderFormatter.hasStatusFlags(order)) {
                            val price = order.p!!.v
                            priceSum += price.toDouble()
                        }
                    } catch (ex: Exception) {
                        // do nothing
                    }
                    try {
                        if (!OrderFormatter.hasStatusFlags(order)) {
                            val weight = order.p!!.w
                            weightSum += weight.toDouble()
                        }
                    } catch (ex: Exception) {
                        // do nothing
                    }
                    // confirmAll stays true only when every order is flagged or confirmed.
                    if (!OrderStatusHelper.isFlaggedAny(order) && !OrderStatusHelper.isConfirmed(order)) {
                        confirmAll = false
                    }
                }

                // "#.##" keeps at most two decimals and drops trailing zeros, and the separator is
                // forced to '.', so 3.5 prints "3.5" and 2.0 prints "2" in any locale.
                val decimalFormat = DecimalFormat("#.##")
                val decimalFormatSymbols = DecimalFormatSymbols.getInstance()
                decimalFormatSymbols.decimalSeparator = '.'
                decimalFormat.decimalFormatSymbols = decimalFormatSymbols

                binding.codeTotalText.text = decimalFormat.format(codeSum)
                binding.wayTotalText.text = decimalFormat.format(weightSum)
                binding.valueTotalText.text = decimalFormat.format(priceSum)

                // The badge shows only when confirmAll held for the whole list.
                binding.badge.visibility = if (!confirmAll) View.GONE else View.VISIBLE
                binding.row.setBackgroundResource(if (route?.id == getSelectedRouteId()) R.drawable.bg_route_selected else R.drawable.bg_route)
            }
        }

        companion object {
            interface OnItemClickListener<in T> {
                fun onItemClick(item: T, view: View, position: Int)
            }
        }
    }

    fun setLoading(loading: Boolean) {
        // binding is lateinit, so calls made before the view exists are ignored.
        if (view == null) {
            return
        }
        ViewUtils.setVisible(loading, binding.progress)
        ViewUtils.setVisible(!loading, binding.recycler)
    }
}
