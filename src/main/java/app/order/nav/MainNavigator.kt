/*
 * Drives fragment changes in HomeActivity. Each show, hide, attach, detach or remove call builds
 * and commits its own FragmentManager transaction, and fragments are found again by their MainTab
 * name used as tag rather than held in fields. A missing fragment is created through the manager's
 * FragmentFactory and added under that tag, so later lookups and attaches reuse it. State queries
 * combine these lookups with AppUtils layout checks, and handleBack walks them in a fixed priority
 * to pick what to close. Tab switches end by telling the activity the new MainTab mode.
 */
package app.order.nav

import android.content.pm.ActivityInfo
import android.content.res.Configuration

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.chat.ChatFragment
import app.orders.OrderMapFragment
import app.orders.OrderPagerMapFragment
import app.orders.SignatureFragment
import app.orders2.ListItem
import app.orders2.OrdersCallback
import a6.ViewIds
import app.util.AccessUtils
import app.util.AppUtils
import app.util.ViewUtils

import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.ui.main.HomeActivity
import com.jalberix.ordermanagement.ui.main.OrderDetailFragment
import com.jalberix.ordermanagement.ui.main.OrdersFragment
import com.jalberix.ordermanagement.ui.main.RoutesFragment

/**
 * Centralized navigation controller for HomeActivity.
 * Coordinates fragments, tablet layout, and back navigation.
 */
class MainNavigator(private val activity: HomeActivity) {

    /**
     * Hold the arguments of the latest showOrderInfo call. They are stored before its null check,
     * so a null order is recorded too; they start as no order, inactive, index 0.
     */
    private var pendingOrder: Order? = null
    private var pendingActive = false
    private var pendingIndex = 0

    /**
     * Read from the activity on every use rather than cached.
     */
    private val fragmentManager: FragmentManager
        get() = activity.supportFragmentManager

    /**
     * Creates the fragment from a class name taken from MainTab.fragmentClass, using the
     * activity's class loader, so any FragmentFactory set on the manager takes part.
     */
    private fun instantiateFragment(manager: FragmentManager, className: String): Fragment =
        manager.getFragmentFactory().instantiate(activity.classLoader, className)

    // region Navigation

    private fun showRoutesTab() {
        // Hides the orders list and attaches or adds routes in mainContainer, then switches the
        // activity's mode; handleBack reaches this when leaving the orders list.
        hideOrdersTab()
        showRoutesFragment()
        activity.setMode(MainTab.ROUTES)
    }

    fun showMapTab() {
        val transaction = fragmentManager.beginTransaction()
        // A map found by the MAP tag is reused through attach. Otherwise a new one is added to
        // mapContainer under that tag, so the next lookup finds it; the pager map, routes and
        // orders follow the same pattern.
        var fragment: Fragment? = mapFragment
        if (fragment == null) {
            fragment = instantiateFragment(
                fragmentManager,
                MainTab.MAP.fragmentClass.getName()
            )
            transaction.add(ViewIds.mapContainer, fragment, MainTab.MAP.name)
        } else {
            transaction.attach(fragment)
        }
        transaction.commit()
    }

    private fun showOrderListTab() {
        // Requires the pager map to exist, which handleBack checks through isPagerMapAdded before
        // calling. The pager switches to orders mode before its removal is committed.
        pagerInfoMapFragment!!.showOrdersMode()
        removePagerInfoMap()
        showOrdersFragment()
        activity.setMode(MainTab.ORDERS)
    }

    fun showPagerInfoMap() {
        val transaction = fragmentManager.beginTransaction()
        var fragment: Fragment? = pagerInfoMapFragment
        if (fragment == null) {
            fragment = instantiateFragment(
                fragmentManager,
                MainTab.PAGER_INFO_MAP.fragmentClass.getName()
            )
            // Shares mainContainer with routes and orders; because showOrderListTab removes it
            // rather than detaching it, each later opening creates a new instance.
            transaction.add(ViewIds.mainContainer, fragment, MainTab.PAGER_INFO_MAP.name)
        } else {
            transaction.attach(fragment)
        }
        transaction.commit()
    }

    fun showSignature(order: Order, active: Boolean) {
        // Does nothing outside tablet landscape; there the map view is made invisible while the
        // signature pane goes into detailsContainer.
        if (!AppUtils.isTabletLandscape(activity)) return
        val mapFragment = this.mapFragment
        if (mapFragment != null) {
            mapFragment.setViewVisible(false)
        }
        // On a tablet the orientation handed on is the sensor variant of the current one, so a
        // portrait configuration gives SCREEN_ORIENTATION_SENSOR_PORTRAIT; otherwise AppUtils
        // supplies a locked orientation.
        val orientation = if (AppUtils.isTablet(activity)) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        } else {
            AppUtils.getLockedOrientation(activity)
        }
        // Requires order.p to be non-null, as the !! throws otherwise.
        fragmentManager
            .beginTransaction()
            .add(
                ViewIds.detailsContainer,
                SignatureFragment.newInstance(order.p!!.n, active, orientation),
                MainTab.SIGNATURE.name
            )
            .commit()
    }

    fun showRoutesFragment() {
        val ordersFragment = this.ordersFragment
        // Orders are hidden in a separate commit before routes are attached or added to the same
        // mainContainer.
        if (ordersFragment != null) {
            fragmentManager.beginTransaction().hide(ordersFragment).commit()
        }
        val transaction = fragmentManager.beginTransaction()
        var fragment: Fragment? = routesFragment
        if (fragment == null) {
            fragment = instantiateFragment(
                fragmentManager,
                MainTab.ROUTES.fragmentClass.getName()
            )
            transaction.add(ViewIds.mainContainer, fragment, MainTab.ROUTES.name)
        } else {
            transaction.attach(fragment)
        }
        transaction.commit()
    }

    fun showOrdersFragment() {
        val transaction = fragmentManager.beginTransaction()
        var fragment: Fragment? = ordersFragment
        if (fragment == null) {
            fragment = instantiateFragment(fragmentManager, MainTab.ORDERS.fragmentClass.getName())
            transaction.add(ViewIds.mainContainer, fragment, MainTab.ORDERS.name)
        } else {
            // showRoutesTab and openOrdersPager hide the orders, so attaching alone leaves them hidden.
            transaction.attach(fragment).show(fragment)
        }
        transaction.commit()
    }

    fun showOrderInfoFragment() {
        // Only shows a detail fragment that already exists; creating one is left to showOrderInfo.
        val orderDetailFragment = orderInfoFragment
        if (orderDetailFragment != null) {
            fragmentManager.beginTransaction().show(orderDetailFragment).commit()
        }
    }

    fun showOrderInfo(order: Order?, active: Boolean, index: Int) {
        pendingOrder = order
        pendingActive = active
        pendingIndex = index
        // A null order just records null as the pending order and shows nothing.
        if (order == null) return
        // The detail pane exists only in tablet landscape; in other layouts only the pending
        // values change.
        if (AppUtils.isTabletLandscape(activity)) {
            val mapFragment = this.mapFragment
            if (mapFragment != null) {
                mapFragment.setViewVisible(false)
            }
            // A new detail fragment is created on each call and added under the ORDER_INFO tag in
            // place of the one shown before.
            val fragment = OrderDetailFragment()
            fragment.setArguments(
                OrderDetailFragment.buildArgs(
                    order, pendingActive, pendingIndex
                )
            )
            // The old detail is removed and the new one added in one transaction, so once it runs
            // the ORDER_INFO lookup finds the new fragment.
            fragmentManager.beginTransaction()
                .apply { orderInfoFragment?.let { remove(it) } }
                .add(ViewIds.detailsContainer, fragment, MainTab.ORDER_INFO.name)
                .commit()
        }
    }

    /**
     * Pairs with attachOrderInfo: detaching drops the view but keeps the instance under its tag,
     * so a later attach rebuilds the view with the same arguments.
     */
    fun detachOrderInfo() {
        val orderDetailFragment = orderInfoFragment
        if (orderDetailFragment != null) {
            fragmentManager.beginTransaction().detach(orderDetailFragment).commit()
        }
    }

    fun attachOrderInfo() {
        val orderDetailFragment = orderInfoFragment
        if (orderDetailFragment != null) {
            fragmentManager.beginTransaction().attach(orderDetailFragment).commit()
        }
    }

    fun popOrderInfo(isOnBackPressed: Boolean) {
        // With isOnBackPressed true the short-circuit skips the fragment and details close.
        // Otherwise the detail fragment may consume the request through handlesBackPress, which
        // then requires it to exist.
        val handled = !isOnBackPressed &&
                orderInfoFragment!!.handlesBackPress()
        if (!handled) {
            activity.closeDetails()
        }
    }

    fun showChatFullscreen() {
        if (!AppUtils.isTabletLandscape(activity)) return
        // Sensor landscape stays requested until hideChatFragment unlocks orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        val mapFragment = this.mapFragment
        val transaction = fragmentManager.beginTransaction()
        // Chat takes the map's place in mapContainer; a tablet started sideways has no map.
        if (mapFragment != null) transaction.detach(mapFragment)
        var chatFragment: Fragment? = this.chatFragment
        if (chatFragment == null) {
            chatFragment = instantiateFragment(
                fragmentManager,
                MainTab.CHAT.fragmentClass.getName()
            )
            transaction.add(ViewIds.mapContainer, chatFragment, MainTab.CHAT.name)
        } else {
            transaction.attach(chatFragment)
        }
        transaction.commit()
    }

    fun detachRoutes() {
        // Detached, not removed: the instance keeps its routes, and showRoutesFragment attaches it.
        val routesFragment = this.routesFragment
        if (routesFragment != null) {
            fragmentManager.beginTransaction().detach(routesFragment).commit()
        }
    }

    /**
     * Removal drops the instance, so the next showRoutesFragment creates a new one; removeOrders
     * works the same way for orders.
     */
    fun removeRoutes() {
        removeFragment(routesFragment)
    }

    fun removeOrders() {
        removeFragment(ordersFragment)
    }

    fun removePagerInfoMap() {
        removeFragment(pagerInfoMapFragment)
    }

    // endregion

    // region Fragment access

    val routesFragment: RoutesFragment?
        get() = fragmentManager
            .findFragmentByTag(MainTab.ROUTES.name) as RoutesFragment?

    val ordersFragment: OrdersFragment?
        get() = fragmentManager
            .findFragmentByTag(MainTab.ORDERS.name) as OrdersFragment?

    val pagerInfoMapFragment: OrderPagerMapFragment?
        get() = fragmentManager
            .findFragmentByTag(MainTab.PAGER_INFO_MAP.name) as OrderPagerMapFragment?

    val mapFragment: OrderMapFragment?
        get() = fragmentManager
            .findFragmentByTag(MainTab.MAP.name) as OrderMapFragment?

    val chatFragment: ChatFragment?
        get() = fragmentManager
            .findFragmentByTag(MainTab.CHAT.name) as ChatFragment?

    val orderInfoFragment: OrderDetailFragment?
        get() = fragmentManager
            .findFragmentByTag(MainTab.ORDER_INFO.name) as OrderDetailFragment?

    val signatureFragment: SignatureFragment?
        get() = fragmentManager
            .findFragmentByTag(MainTab.SIGNATURE.name) as SignatureFragment?

    val routesItems: MutableList<OrdersCallback?>
        get() {
            // Builds a new list on each read: empty when no routes fragment is found, otherwise
            // holding only that fragment.
            val list: MutableList<OrdersCallback?> = ArrayList<OrdersCallback?>()
            if (routesFragment != null) {
                list.add(routesFragment)
            }
            return list
        }

    val visibleFragments: MutableList<ListItem>
        get() {
            // Collected in a fixed order of orders list, pager map, then map. The !! on the last
            // two rely on their visibility checks having just found them.
            val fragmentList: MutableList<ListItem> = ArrayList<ListItem>()
            if (ordersFragment != null) fragmentList.add(ordersFragment!!)
            if (isPagerMapVisible) {
                fragmentList.add(pagerInfoMapFragment!!)
            }
            if (isMapVisible) {
                fragmentList.add(mapFragment!!)
            }
            return fragmentList
        }

    // endregion

    // region State queries

    val isChatVisible: Boolean
        get() {
            // The chat, signature, order info, map and chat-added queries all answer false outside
            // tablet landscape, whatever fragments exist.
            if (!AppUtils.isTabletLandscape(activity)) return false
            val chatFragment = this.chatFragment
            return (chatFragment != null && chatFragment.isVisible())
        }

    val isSignatureVisible: Boolean
        get() {
            if (!AppUtils.isTabletLandscape(activity)) return false
            val fragment = signatureFragment
            return (fragment != null && fragment.isVisible())
        }

    val isOrderInfoVisible: Boolean
        get() {
            if (!AppUtils.isTabletLandscape(activity)) return false
            val orderDetailFragment = orderInfoFragment
            return (orderDetailFragment != null && orderDetailFragment.isVisible())
        }

    val isOrdersAdded: Boolean
        get() {
            // Unlike the other queries, this check applies in every layout.
            val fragment = ordersFragment
            return fragment != null && fragment.isAdded
        }

    val isPagerMapVisible: Boolean
        get() {
            // Pager map queries answer false unless AppUtils reports a phone or portrait layout.
            if (!AppUtils.isPhoneOrPortrait(activity)) return false
            val pagerInfoMapFragment = this.pagerInfoMapFragment
            return (pagerInfoMapFragment != null && pagerInfoMapFragment.isVisible())
        }

    val isPagerMapAdded: Boolean
        get() {
            // isAdded stays true while a fragment is hidden, whereas isVisible also needs it shown
            // with a visible view, so a hidden pager map still counts here.
            if (!AppUtils.isPhoneOrPortrait(activity)) return false
            val pagerInfoMapFragment = this.pagerInfoMapFragment
            return (pagerInfoMapFragment != null && pagerInfoMapFragment.isAdded)
        }

    val isMapVisible: Boolean
        get() {
            if (!AppUtils.isTabletLandscape(activity)) return false
            val mapFragment = this.mapFragment
            return (mapFragment != null && mapFragment.isVisible())
        }

    val isChatAdded: Boolean
        get() {
            if (!AppUtils.isTabletLandscape(activity)) return false
            val chatFragment = this.chatFragment
            return (chatFragment != null && chatFragment.isAdded)
        }

    // endregion

    /**
     * Handles back navigation inside the home activity.
     *
     * @return true if navigation was consumed.
     */
    fun handleBack(): Boolean {
        // The keyboard is hidden even when back is not consumed.
        ViewUtils.hideKeyboard(activity)

        // The first matching case wins. The pager map is tested by being added, not visible, so it
        // is closed before chat, signature or details are considered.
        if (isPagerMapAdded) {
            showOrderListTab()
            return true
        } else if (isChatVisible) {
            closeChat()
            return true
        } else if (isSignatureVisible) {
            closeSignature()
            return true
        } else if (isOrderInfoVisible) {
            dismissOrderInfo()
            return true
        } else if (isOrdersAdded && !AccessUtils.isOrdersOnly(OrderApp.Companion.getPreferences(activity))) {
            showRoutesTab()
            return true
        }
        return false
    }

    // region Helpers

    fun hideMap() {
        val mapFragment = this.mapFragment
        if (mapFragment != null) {
            fragmentManager.beginTransaction().hide(mapFragment).commit()
        }
    }

    fun hideOrderInfo() {
        // Restores the map view that showOrderInfo and showSignature made invisible, then hides
        // the detail fragment without removing it.
        if (mapFragment != null) {
            mapFragment!!.setViewVisible(true)
        }
        val orderDetailFragment = orderInfoFragment
        if (orderDetailFragment != null) {
            fragmentManager.beginTransaction().hide(orderDetailFragment).commit()
        }
    }

    fun hideOrdersTab() {
        val ordersFragment = this.ordersFragment
        if (ordersFragment != null) {
            fragmentManager.beginTransaction().hide(ordersFragment).commit()
        }
    }

    /**
     * Chat is taken down before the activity shows the tabs again and resets its chat icon.
     */
    private fun closeChat() {
        hideChatFragment()
        activity.setTabsHidden(false)
        activity.resetChatIcon()
    }

    private fun dismissOrderInfo() {
        popOrderInfo(false)
    }

    fun hideChatFragment() {
        val chatFragment = this.chatFragment
        if (chatFragment != null) {
            val mapFragment = this.mapFragment
            // Chat is removed, not detached, so the next full-screen chat creates a new instance.
            // The map, if any, comes back: showChatFullscreen detached it.
            val transaction = fragmentManager.beginTransaction().remove(chatFragment)
            if (mapFragment != null) transaction.attach(mapFragment).show(mapFragment)
            transaction.commit()
        }
        // Runs even when no chat fragment exists, undoing the sensor landscape request from
        // showChatFullscreen.
        AppUtils.unlockOrientation(activity)
    }

    private fun closeSignature() {
        // attachOrderInfo rebuilds the detail view if it was detached and has no effect on a
        // fragment that is still attached.
        hideSignature()
        attachOrderInfo()
    }

    fun hideSignature() {
        // As in hideOrderInfo, the map view is made visible again before the signature is hidden,
        // not removed.
        if (mapFragment != null) {
            mapFragment!!.setViewVisible(true)
        }
        val signatureFragment = this.signatureFragment
        if (signatureFragment != null) {
            fragmentManager.beginTransaction().hide(signatureFragment).commit()
        }
    }

    /**
     * A missing fragment commits nothing.
     */
    private fun removeFragment(fragment: Fragment?) {
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit()
        }
    }

    // endregion
}
