/*
 * Lists the fragments used by HomeActivity navigation, each with its class. MainNavigator uses the
 * constant name as the fragment tag and passes the class name to the fragment factory, so renaming
 * a constant changes the tag by which existing fragments are found.
 */
package app.order.nav

import androidx.fragment.app.Fragment

import app.chat.ChatFragment
import app.orders.OrderMapFragment
import app.orders.OrderPagerMapFragment
import app.orders.SignatureFragment

import com.jalberix.ordermanagement.ui.main.OrderDetailFragment
import com.jalberix.ordermanagement.ui.main.OrdersFragment
import com.jalberix.ordermanagement.ui.main.RoutesFragment

/**
 * Tab definitions mapped to their fragment classes.
 */
enum class MainTab(val fragmentClass: Class<out Fragment>) {
    ROUTES(RoutesFragment::class.java),
    ORDERS(OrdersFragment::class.java),
    MAP(OrderMapFragment::class.java),
    PAGER_INFO_MAP(OrderPagerMapFragment::class.java),
    CHAT(ChatFragment::class.java),
    ORDER_INFO(OrderDetailFragment::class.java),
    SIGNATURE(SignatureFragment::class.java)
}
