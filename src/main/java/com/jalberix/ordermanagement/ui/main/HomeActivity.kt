/*
 * Runs the main screen, which shows routes as tabs and their orders in pages, with a drawer and
 * panels for order details, signature, maps and chat, laid out differently on phones, tablet
 * portrait and tablet landscape. Order and unit data come from UpdateService. onStart binds to it
 * and onStop unbinds. The connection registers updateCallback, which hands order data to
 * getManager().loadStoredOrders; responses reaching onResult go through applyOrdersResponse and
 * applyUpdatedRoutes into the RoutesState fragment, then rebuild the tabs and refresh pages
 * through MainNavigator. Navigation asked for before the service connects waits in
 * pendingNavigation, and pager work asked for before onPagerReady waits in pendingTask. The screen
 * also offers Play updates, handles chat and message intents, and tears the session down on
 * logout.
 */
package com.jalberix.ordermanagement.ui.main

import app.analytics.AnalyticsTracker
import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.ui.bindings.DrawerTabsBinding
import app.chat.ChatFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.R
import com.jalberix.ordermanagement.UpdateService
import com.jalberix.ordermanagement.fcm.MessageParams
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl
import com.jalberix.ordermanagement.transport.request.StoredOrdersRequest
import com.jalberix.ordermanagement.transport.request.StrategyOrdersRequest
import com.jalberix.ordermanagement.transport.response.StoredOrdersResponse
import com.jalberix.ordermanagement.transport.response.StrategyOrdersResponse
import com.jalberix.ordermanagement.transport.task.TransportTask
import com.jalberix.ordermanagement.ui.BaseActivity
import com.jalberix.ordermanagement.ui.BaseFragmentActivity
import listener.OrderFreshness as Freshness
import common.MessageDialog
import common.TabSelectedAdapter
import app.listener.NavigatorHost
import app.listener.UnreadMessagesListener
import config.RemoteConfigDefaults
import app.order.data.MessageStore
import screens.TrackingFragment
import screens.PreferencesFragment
import screens.UnitSettingsFragment
import screens.SupportFragment
import app.ui.sound.SoundSettingsFragment
import app.order.nav.MainNavigator
import app.order.nav.MainTab
import nav.RoutesState
import app.navigation.NavigationAppsSheet
import app.orders.OrderMapFragment
import app.orders.SignatureFragment
import app.orders2.OrderAction as ActionType
import app.util.AccessUtils
import app.util.AppUtils
import util.DialogUtil
import util.ListUtils
import app.util.OrderFormatter
import app.util.ToastUtils
import app.util.ViewUtils
import java.util.Arrays

/**
 * Implements the listener interfaces that its fragments and BaseActivity call back into, so those
 * fragments reach shared state only through this activity and getNavigator().
 */
class HomeActivity : BaseActivity(), OrdersFragment.OrderListener, OrderMapFragment.OrderMapListener,
    OrderDetailFragment.OrderActionListener, SignatureFragment.SignatureListener, UnreadMessagesListener, NavigatorHost {
    /**
     * Inflated in onCreate; lateinit, so no method may touch it before then.
     */
    private lateinit var binding: DrawerTabsBinding
    /**
     * Holds the selected and last route ids, the route id order, the mode and the tab indices. It
     * is fetched by tag in onCreate, so after recreation the same fragment is found again rather
     * than a fresh one.
     */
    private var dataFragment: RoutesState? = null
    /**
     * Created in onCreate; almost every method dereferences it with !!, so they rely on onCreate
     * having run.
     */
    private var pagerController: MainNavigator? = null
    /**
     * Set only in onServiceConnected. The reference is kept after disconnect, so callers check
     * serviceBound as well.
     */
    private var updateService: UpdateService? = null
    /**
     * True only between onServiceConnected and the next disconnect or unbind; requestOrders and
     * onActionDone send nothing while it is false.
     */
    private var serviceBound = false
    /**
     * Holds the result of bindService, so unbindService is called only after a bind request the
     * system accepted.
     */
    private var bindRequested = false
    /**
     * The latest pager action; a new one replaces any older one. Each task sets this back to null
     * when it runs, so onPagerReady does not repeat it.
     */
    private var pendingTask: Runnable? = null
    private var pagerReady: Boolean = false
    /**
     * Mirrors the tab layout visibility set by setTabsHidden and by the tablet-landscape branch of
     * onCreate.
     */
    private var tabsVisible: Boolean = false
    /**
     * Holds one navigation action made while the service was unbound; a later one overwrites it.
     * It is replayed once on connect.
     */
    private var pendingNavigation: HomeAction? = null
    /**
     * A new listener is made in each onResume and unregistered in onPause, so registrations stay
     * paired.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    /**
     * Kept so that a later update check does not open a second dialog while this one is showing.
     */
    private var updateDialog: AlertDialog? = null
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            val binder = iBinder as UpdateService.LocalBinder
            updateService = binder.getService()
            serviceBound = true
            // The same callback is registered for both targets before the fetches are requested,
            // so the first results already have a receiver.
            updateService?.registerListener(UpdateService.UpdateTarget.ORDERS, updateCallback)
            updateService?.registerListener(UpdateService.UpdateTarget.UNIT, updateCallback)
            updateService?.requestFetch(UpdateService.UpdateTarget.ORDERS)
            updateService?.requestFetch(UpdateService.UpdateTarget.UNIT)
            getManager().resume()
            if (pendingNavigation != null) {
                // requestOrders succeeds here because serviceBound and updateService were just
                // set; the action is then cleared so it is sent only once.
                requestOrders(pendingNavigation)
                pendingNavigation = null
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Only the flag is reset; the listener unregistering in unbindFromUpdateService is
            // then skipped.
            serviceBound = false
        }
    }
    private val updateCallback: UpdateService.UpdateListener = object : UpdateService.UpdateListener {
        // Errors are dropped; the screen keeps whatever it last showed.
        override fun onError(type: UpdateService.UpdateTarget, errorCode: Int) {
        }

        override fun onData(type: UpdateService.UpdateTarget, action: HomeAction?) {
            when (type) {
                // The action travels with the data, so a navigation request made through
                // requestUpdate is carried out once its orders arrive.
                UpdateService.UpdateTarget.ORDERS -> getManager().loadStoredOrders(action)
                UpdateService.UpdateTarget.UNIT -> {
                    // Reads the unit from the service's latest response and hands it to each map
                    // fragment the navigator currently has.
                    val entity = updateService!!.getUnitResponse().getUnit()
                    if (pagerController!!.mapFragment != null) {
                        pagerController!!.mapFragment!!.setUnit(entity)
                    }
                    if (pagerController!!.pagerInfoMapFragment != null) {
                        pagerController!!.pagerInfoMapFragment!!.setUnit(entity)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Every visible order page gets the selected route's list. Every routes item gets the full
     * route map and the last route id, which must both be non-null here.
     */
    private fun updatePagerOrders(orders: List<Order>, shouldSelect: Boolean, scrollToPending: Boolean) {
        for (fragment in pagerController!!.visibleFragments) {
            fragment!!.showOrders(orders, shouldSelect, scrollToPending)
        }
        for (routesItem in pagerController!!.routesItems) {
            routesItem!!.onOrdersLoaded(dataFragment?.getOrdersByRoute()!!, dataFragment?.getLastRouteId()!!)
        }
    }

    /**
     * With ScrollingViewBehavior the content is laid out below the app bar and scrolls with it;
     * with null it is not tied to the app bar. requestLayout and invalidate make the change take
     * effect at once.
     */
    private fun setScrolledContentVisible(visible: Boolean) {
        val params: CoordinatorLayout.LayoutParams = binding.frameTop.layoutParams as CoordinatorLayout.LayoutParams
        if (visible) params.behavior = AppBarLayout.ScrollingViewBehavior() else params.behavior = null
        binding.frameTop.requestLayout()
        binding.frameTop.invalidate()
    }

    private fun setThemeBackground(color: Int) {
        binding.toolbar.setBackgroundColor(color)
        binding.tabLayout.setBackgroundColor(color)
    }

    /**
     * The order info panel is detached before the signature panel is shown, so the two never show
     * together; order must be non-null.
     */
    override fun onOrderAction(order: Order?, isActive: Boolean) {
        pagerController!!.detachOrderInfo()
        pagerController!!.showSignature(order!!, isActive)
    }

    /**
     * The row is highlighted first, then the pager opens at the same position.
     */
    override fun onItemAction(position: Int, replace: Boolean) {
        selectOrderPosition(position)
        openOrdersPager(position, replace)
    }

    /**
     * The path is handed to the order info fragment after both panels close, so that fragment must
     * still exist in the navigator.
     */
    override fun onSignatureSaved(path: String) {
        pagerController!!.hideSignature()
        pagerController!!.hideOrdersTab()
        pagerController!!.orderInfoFragment!!.handleSignaturePath(path)
    }

    /**
     * Only the chat menu icon changes; when the menu is not inflated yet, nothing happens.
     */
    override fun onUnreadChanged(hasUnread: Boolean) {
        if (hasUnread) {
            val menu = binding.toolbar.menu
            if (menu != null) {
                val item = menu.findItem(R.id.menu_chat)
                item?.setIcon(R.drawable.ic_chat_unread_white_24dp)
            }
        } else {
            val menu = binding.toolbar.menu
            if (menu != null) {
                val item = menu.findItem(R.id.menu_chat)
                item?.setIcon(R.drawable.ic_chat_white_24dp)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Night mode uses colorPrimary and day mode colorPrimaryDark. PreferenceListener repeats
        // this when the theme key changes.
        setThemeBackground(resources.getColor(if (AppUtils.isNightMode(this)) R.color.colorPrimary else R.color.colorPrimaryDark))
        preferenceListener = PreferenceListener()
        OrderApp.getPreferences(this).registerListener(preferenceListener)
    }

    private fun showStoredOrders(response: StoredOrdersResponse) {
        val ordersByRoute = response.getOrdersByRoute()
        // refresh is true, so the routes fragment's loading state is cleared and any carried
        // action is applied.
        applyOrdersResponse(ordersByRoute, response.getTimestamp(), response.getAction(), true)
    }

    /**
     * Example: skipped version 41 and offered 42 gives true, while offered 41 gives false. An
     * enabled feature flag suppresses the dialog whatever the versions.
     */
    private fun isUpdateNeeded(itemVersion: Int): Boolean {
        return OrderApp.getPreferences(this).getSkippedVersion() < itemVersion && !AppUtils.isFeatureEnabled()
    }

    /**
     * The Play lookup is asynchronous; only an UPDATE_AVAILABLE answer leads on, and a failure
     * shows nothing.
     */
    private fun checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                checkUpdateVersion(appUpdateInfo.availableVersionCode())
            }
        }
    }

    private fun checkUpdateVersion(itemVersion: Int) {
        if (isUpdateNeeded(itemVersion)) {
            showUpdateDialog(itemVersion)
        }
    }

    /**
     * The binding, dataFragment and navigator are set up before handleIntent and
     * setupInitialState, which both use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DrawerTabsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        dataFragment = getOrCreateDataFragment()
        pagerController = MainNavigator(this)
        // The drawer content width is taken from AppUtils.getDialogWidth instead of the layout.
        binding.drawer.findViewById<View>(R.id.frameContent).layoutParams.width =
            AppUtils.getDialogWidth(this)
        // A launch from recents would still carry the old chat or message extras, so they are
        // ignored then.
        if (!isLaunchedFromHistory()) handleIntent(intent)
        setupInitialState(savedInstanceState)
        refreshToolbar()
        // The service is started after 500 ms; binding happens separately in onStart with
        // BIND_AUTO_CREATE.
        Handler(Looper.getMainLooper()).postDelayed({ UpdateService.start(this) }, 500)
        // Tablet landscape never shows route tabs, whatever setupInitialState does next.
        if (AppUtils.isTabletLandscape(this)) {
            tabsVisible = false
            ViewUtils.setVisible(false, findViewById<View>(R.id.tabLayout))
        }
        initRemoteConfig()
        requestNotificationPermission()
    }

    /**
     * The companion intents use CLEAR_TOP and SINGLE_TOP, so a running instance gets them here
     * instead of in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, so the request built from the stored last route name and code goes
        // out once the views exist.
        loadSavedRoute()
    }

    private fun setupInitialState(savedInstanceState: Bundle?) {
        // On tablets any pager info map left from the previous instance is removed; portrait then
        // shows the map tab and landscape hides the map.
        if (AppUtils.isTablet(this)) {
            if (dataFragment!!.getMode() == MainTab.PAGER_INFO_MAP) {
                pagerController!!.removePagerInfoMap()
            }
            if (AppUtils.isPortrait(this)) pagerController!!.showMapTab() else {
                pagerController!!.removePagerInfoMap()
                pagerController!!.hideMap()
            }
        }
        // Orders-only access opens the orders list directly; otherwise the routes list opens and
        // the tab layout starts hidden.
        if (AccessUtils.isOrdersOnly(OrderApp.getPreferences(this))) {
            setMode(MainTab.ORDERS)
            pagerController!!.showOrdersFragment()
        } else {
            setMode(MainTab.ROUTES)
            pagerController!!.showRoutesFragment()
            binding.tabLayout.visibility = View.GONE
        }
        // On recreation the ids in dataFragment may match and skip the rebuild, so force is set to
        // recreate the lost tabs.
        if (savedInstanceState != null) rebuildTabs(true)
    }

    override fun onStart() {
        super.onStart()
        // While chat is open the chat item shows a back arrow, and the unread state is not applied
        // over it.
        if (pagerController!!.isChatAdded) binding.toolbar.menu.findItem(R.id.menu_chat).setIcon(R.drawable.ic_toolbar_back_white)
        val hasUnread: Boolean? = OrderApp.getPreferences(this).isMessagesOutdated()
        if (!pagerController!!.isChatAdded) onUnreadChanged(hasUnread!!)
        // Paired with unbindFromUpdateService in onStop, so the service is bound only while the
        // activity is started.
        bindUpdateService()
        checkForAppUpdate()
    }

    fun setNavigationIcon(back: Boolean) {
        if (back) binding.toolbar.setNavigationIcon(R.drawable.ic_toolbar_back_white) else binding.toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp)
    }

    override fun onPause() {
        super.onPause()
        OrderApp.getPreferences(this).unregisterListener(preferenceListener)
    }

    override fun onStop() {
        super.onStop()
        unbindFromUpdateService()
    }

    private fun bindUpdateService() {
        bindRequested = bindService(Intent(this, UpdateService::class.java), serviceConnection, BIND_AUTO_CREATE)
    }

    /**
     * Unregistering needs a live connection, so it is done only when serviceBound is true.
     */
    private fun unbindFromUpdateService() {
        // The binding is released also when the service never connected or has disconnected; both
        // flags are reset, so a later call does nothing.
        if (serviceBound) {
            updateService!!.unregisterListener(UpdateService.UpdateTarget.ORDERS, updateCallback)
            updateService!!.unregisterListener(UpdateService.UpdateTarget.UNIT, updateCallback)
        }
        if (bindRequested) unbindService(serviceConnection)
        bindRequested = false
        serviceBound = false
    }

    private fun initSelectedTab() {
        // The listener is detached while selecting, so a tab chosen in code does not run the
        // discard-changes check. A new TabSelectionListener is attached, which starts with no
        // previous tab.
        binding.tabLayout.setOnTabSelectedListener(null as TabLayout.OnTabSelectedListener?)
        binding.tabLayout.getTabAt(dataFragment!!.getSelectedTab())!!.select()
        binding.tabLayout.setOnTabSelectedListener(TabSelectionListener())
    }

    fun openRoutesDrawer() {
        binding.drawer.openDrawer(GravityCompat.START)
    }

    /**
     * Phone or portrait: stores a ShowOrdersTask and opens the pager info map; the task runs only
     * when onPagerReady is called. Tablet landscape: an OrdersPagerTask opens the info panel
     * beside the list.
     */
    fun openOrdersPager(pos: Int, replace: Boolean) {
        if (AppUtils.isPhoneOrPortrait(this)) {
            // A copy is taken, so later changes to dataFragment do not alter what the task shows.
            // The !! throws if the selected route has no entry.
            val orders: List<Order> = ArrayList(dataFragment!!.getOrdersByRoute()[dataFragment!!.getSelectedRouteId()]!!)
            val selectedRouteId = dataFragment!!.getSelectedRouteId()
            val lastRouteId = dataFragment!!.getLastRouteId()
            pendingTask = ShowOrdersTask(orders, pos, selectedRouteId, lastRouteId)
            pagerController!!.hideOrdersTab()
            pagerController!!.showPagerInfoMap()
            // With replace, the order detail screen also opens at pos with offset 0.
            if (replace) onStatusChanged(orders, pos, 0)
        } else {
            var orders: List<Order>? = null
            // The lookup throws when the selected route has no entry. For pos -1 an empty list
            // still lets the task close the panels; for any other pos nothing is done.
            try {
                orders = dataFragment!!.getOrdersByRoute()[dataFragment!!.getSelectedRouteId()]!!
            } catch (e: Exception) {
                // no orders for the selected route yet; -1 still closes the panels
                if (pos == -1) orders = ArrayList()
            }
            if (orders != null) {
                val task = OrdersPagerTask(orders, pos)
                pendingTask = task
                // Runs now when the pager is ready; otherwise onPagerReady runs it later.
                if (pagerReady) task.run()
            }
        }
    }

    private fun initRemoteConfig() {
        // Defaults are set before the fetch, so reads have values before the first fetch
        // completes. The completion result is ignored.
        Firebase.remoteConfig.setDefaultsAsync(RemoteConfigDefaults.VALUES)
        Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener(this) { }
    }

    fun refreshToolbar() {
        binding.toolbar.setTitle(R.string.app_name_upper_case)
        // Only the chat item is handled here; returning false leaves other items to the default
        // handling.
        binding.toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menu_chat) {
                openChat()
                true
            } else {
                false
            }
        }
        // Example: mode ROUTES takes the first branch with the drawer icon. Mode ORDERS with
        // orders-only access also takes it, titled orders. Mode ORDERS without that access, or
        // PAGER_INFO_MAP, takes the second branch with a back arrow.
        if (dataFragment!!.getMode() != MainTab.PAGER_INFO_MAP &&
            (dataFragment!!.getMode() != MainTab.ORDERS || AccessUtils.isOrdersOnly(OrderApp.getPreferences(this)))
        ) {
            setScrolledContentVisible(true)
            binding.toolbar.setNavigationOnClickListener { openRoutesDrawer() }
            if (AccessUtils.isOrdersOnly(OrderApp.getPreferences(this))) binding.toolbar.setTitle(R.string.title_orders)
            setNavigationIcon(false)
        } else {
            binding.toolbar.setTitle(R.string.title_orders)
            binding.appBarLayout.setExpanded(true)
            setScrolledContentVisible(true)
            binding.toolbar.setNavigationOnClickListener { onBackPressed() }
            setNavigationIcon(true)
        }
    }

    fun setMode(mode: MainTab) {
        // The mode is stored first, because refreshToolbar reads it.
        dataFragment!!.setMode(mode)
        refreshToolbar()
    }

    private fun openChat() {
        // Phones and portrait open chat as a separate screen; the rest of this method handles the
        // in-place chat on tablet landscape.
        if (AppUtils.isPhoneOrPortrait(this)) {
            OrderApp.getAnalyticsTracker(this)!!.onChatAction(AnalyticsTracker.ChatAction.CHAT_BUTTON)
            BaseFragmentActivity.launch(this, ChatFragment::class.java, Bundle())
            return
        }
        // When chat is already showing, the chat button acts as back and closes it.
        if (pagerController!!.isChatVisible) {
            onBackPressed()
            return
        }
        val showChat = Runnable {
            OrderApp.getAnalyticsTracker(this)!!.onChatAction(AnalyticsTracker.ChatAction.CHAT_BUTTON)
            closeDetails()
            onUnreadChanged(false)
            val menu = binding.toolbar.menu
            if (menu != null) {
                val item = menu.findItem(R.id.menu_chat)
                item?.setIcon(R.drawable.ic_toolbar_back_white)
            }
            pagerController!!.showChatFullscreen()
            setTabsHidden(false)
        }
        // When the open order info has unsent changes, chat opens only after the user agrees to
        // discard them.
        if (pagerController!!.isOrderInfoVisible && pagerController!!.orderInfoFragment!!.canSend) {
            DialogUtil.showDiscardChangesDialog(this, showChat)
            return
        }
        showChat.run()
    }

    override fun onBackPressed() {
        // With the drawer open, back removes one settings screen, or closes the drawer when none
        // is found; otherwise the navigator may consume it first.
        if (binding.drawer.isDrawerOpen(GravityCompat.START)) {
            closeTopFragment()
        } else if (!pagerController!!.handleBack()) super.onBackPressed()
    }

    override fun onRouteSelected(routeId: Long, scrollToPending: Boolean) {
        openRouteOrders(routeId, scrollToPending)
    }

    private fun refreshAllPages() {
        for (fragment in pagerController!!.visibleFragments) {
            fragment!!.refreshOrders()
        }
    }

    private fun selectOrderPosition(position: Int) {
        for (fragment in pagerController!!.visibleFragments) {
            fragment!!.highlightOrder(position)
        }
    }

    private fun closeOrderPanels() {
        pagerController!!.hideOrderInfo()
        pagerController!!.hideSignature()
    }

    /**
     * Acts only on tablet landscape. The panels always close first; a new order info opens only
     * for a real position with notify set, and its active flag comes from the list's first order.
     */
    private fun showOrdersPager(position: Int, orders: List<Order>, notify: Boolean) {
        if (AppUtils.isTabletLandscape(this)) {
            closeOrderPanels()
            if (position != -1 && notify) {
                val active = !orders.isEmpty() && OrderFormatter.isActive(orders[0])
                pagerController!!.showOrderInfo(orders[position], active, position)
            }
        }
    }

    /**
     * Returns an empty list when no routes are loaded or the selected route is missing, so callers
     * never receive null.
     */
    override fun getOrders(): List<Order> {
        if (dataFragment!!.getOrdersByRoute() != null && dataFragment!!.hasRoute(dataFragment!!.getSelectedRouteId())) {
            return dataFragment!!.getOrdersByRoute()[dataFragment!!.getSelectedRouteId()]!!
        }
        return ArrayList()
    }

    override fun isLastHighlighted(): Boolean {
        return dataFragment!!.isHighlighted()
    }

    /**
     * Request code 1 matches the check in onActivityResult, which refreshes the list when the
     * detail screen returns RESULT_OK. The active flag comes from the first order.
     */
    override fun onStatusChanged(orders: List<Order>?, position: Int, offset: Int) {
        if (AppUtils.isPhoneOrPortrait(this)) {
            val args = OrderDetailFragment.buildArgs(orders!![position], OrderFormatter.isActive(orders[0]), position, offset)
            BaseFragmentActivity.launchForResult(this, OrderDetailFragment::class.java, args, 1)
        } else {
            ToastUtils.showMessage(this, "not implemented")
        }
    }

    /**
     * For strategy responses: FRESH shows the cached orders; MEDIUM shows them and asks for new
     * ones; OLD shows only a loading state and asks for new ones.
     */
    override fun onResult(request: TransportTask, requestCode: Int, result: Any) {
        if (request.isFor(StoredOrdersRequest::class.java)) {
            showStoredOrders(result as StoredOrdersResponse)
        }
        if (request.isFor(StrategyOrdersRequest::class.java)) {
            val response = result as StrategyOrdersResponse
            when (response.getStrategy()) {
                Freshness.FRESH -> showStoredOrders(response.getStoredOrders())
                Freshness.MEDIUM -> {
                    showStoredOrders(response.getStoredOrders())
                    refreshOrderList()
                }
                Freshness.OLD -> {
                    if (pagerController!!.routesFragment != null) {
                        pagerController!!.routesFragment!!.setLoading(true)
                    }
                    refreshOrderList()
                }
                else -> {}
            }
        }
    }

    override fun getNavigator(): MainNavigator {
        return pagerController!!
    }

    override fun onActionDone() {
        // Without a bound service nothing is requested and the details stay open.
        if (serviceBound) {
            val service = updateService
            if (service != null) {
                service.requestUpdate(UpdateService.UpdateTarget.ORDERS, null)
                closeDetails()
            }
        }
    }

    override fun closeDetails() {
        // Pages are refreshed before the info and signature panels close.
        refreshAllPages()
        closeOrderPanels()
    }

    /**
     * Only this method sets pagerReady; it is never cleared in this class.
     */
    override fun onPagerReady() {
        pagerReady = true
        // Whatever task is waiting runs once; the task itself clears pendingTask.
        pendingTask?.run()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The refresh waits 200 ms after the detail screen returns.
            Handler().postDelayed({ refreshOrderList() }, 200)
        }
    }

    fun showNavigationAppsChooser(lat: Double, lng: Double, zoom: Int) {
        NavigationAppsSheet.newInstance(lat, lng, zoom).show(supportFragmentManager, "NavigationAppsChooserFragment")
    }

    /**
     * The next-time button changes nothing, so the same version is offered again on a later check.
     */
    private fun onDismissDialog() {}

    private fun onPostponeUpdate(itemVersion: Int) {
        // After skipping, isUpdateNeeded is false for this version and every lower one.
        OrderApp.getPreferences(this).setSkippedVersion(itemVersion)
    }

    private fun onUpdateClicked() {
        openStorePage()
    }

    fun openRouteOrders(routeId: Long, scrollToPending: Boolean) {
        // The route is stored first, because the order lookup and the delayed page update both
        // read the selected route from dataFragment.
        dataFragment!!.setSelectedRouteId(routeId)
        val orders: List<Order> = ArrayList(dataFragment!!.getOrdersByRoute()[dataFragment!!.getSelectedRouteId()]!!)
        val selectedRouteId = dataFragment!!.getSelectedRouteId()
        val lastRouteId = dataFragment!!.getLastRouteId()
        pendingTask = OrdersViewTask(orders, selectedRouteId, lastRouteId)
        pagerController!!.detachRoutes()
        pagerController!!.showOrdersFragment()
        // OrdersViewTask is run at once here, not through onPagerReady, so the mode and toolbar
        // switch straight away.
        pendingTask!!.run()
        // Orders are read again after 200 ms, when the orders fragment shown above can receive
        // them.
        binding.root.postDelayed({
            updatePagerOrders(
                dataFragment!!.getOrdersByRoute()[dataFragment!!.getSelectedRouteId()]!!,
                false,
                dataFragment!!.isHighlighted()
            )
        }, 200)
        // On tablet landscape -1 clears the highlight, since no order of the new route is chosen
        // yet.
        if (AppUtils.isTabletLandscape(this)) selectOrderPosition(-1)
    }

    fun showRoute(routeId: Long) {
        val action = HomeAction.Builder().setType(ActionType.SHOW_ROUTE).setRouteId(routeId).build()
        // When the service is unbound the action is parked and replayed on connect; a later call
        // replaces it.
        if (!requestOrders(action)) {
            pendingNavigation = action
        }
    }

    fun showCancelRouteDialog(routeId: Long, message: String?) {
        val action = HomeAction.Builder().setType(ActionType.SHOW_CANCEL_ROUTE_DIALOG).setRouteId(routeId)
            .setMessage(message).build()
        if (!requestOrders(action)) {
            pendingNavigation = action
        }
    }

    fun showOrderInfo(orderId: Long, routeId: Long) {
        val action = HomeAction.Builder().setType(ActionType.SHOW_ORDER_INFO).setOrderId(orderId)
            .setRouteId(routeId).build()
        if (!requestOrders(action)) {
            pendingNavigation = action
        }
    }

    fun resetChatIcon() {
        val menu = binding.toolbar.menu
        if (menu != null) {
            val item = menu.findItem(R.id.menu_chat)
            item?.setIcon(R.drawable.ic_chat_white_24dp)
        }
    }

    fun setTabsHidden(hidden: Boolean) {
        // tabsVisible is kept in step with the view.
        ViewUtils.setVisible(!hidden, findViewById<View>(R.id.tabLayout))
        tabsVisible = !hidden
    }

    fun closeDrawer() {
        binding.drawer.closeDrawer(GravityCompat.START)
    }

    private fun closeTopFragment() {
        val fragmentManager = supportFragmentManager
        val f: Fragment? = findVisibleFragment(fragmentManager)
        // Removes the first settings screen that findVisibleFragment finds; only when none is
        // added does the drawer close.
        if (f != null && f.isAdded) supportFragmentManager.beginTransaction().remove(f).commit() else binding.drawer.closeDrawers()
    }

    private fun findVisibleFragment(fragmentManager: FragmentManager): Fragment? {
        // The lookup order is the removal priority: sound settings, support, tracking, unit
        // settings, then preferences.
        var f: Fragment? = fragmentManager.findFragmentByTag(SoundSettingsFragment::class.java.name)
        if (f == null) f = fragmentManager.findFragmentByTag(SupportFragment::class.java.name)
        if (f == null) f = fragmentManager.findFragmentByTag(TrackingFragment::class.java.name)
        if (f == null) f = fragmentManager.findFragmentByTag(UnitSettingsFragment::class.java.name)
        return f ?: fragmentManager.findFragmentByTag(PreferencesFragment::class.java.name)
    }

    /**
     * Rebuilds the order request from the last route name and code stored in preferences.
     */
    private fun loadSavedRoute() {
        val prefs = OrderApp.getPreferences(this)
        val name = prefs.getLastRouteName()
        val code = prefs.getLastRouteCode()
        execute(getManager().createRouteRequest(name, code))
    }

    private fun isLaunchedFromHistory(): Boolean {
        // True only when the launch-from-history flag bit is set in the intent flags.
        return (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
    }

    private fun handleIntent(intent: Intent) {
        // The chat extra wins over message params. Each extra is removed once handled, so handling
        // the same intent again does nothing.
        if (intent.hasExtra("extra_mode_chat")) {
            closeDrawer()
            DialogUtil.dismissDialog(supportFragmentManager, MessageDialog::class.java.name)
            openChat()
            intent.removeExtra("extra_mode_chat")
            return
        }
        if (intent.hasExtra("extra_message_params")) {
            val params = intent.getSerializableExtra("extra_message_params") as MessageParams
            intent.removeExtra("extra_message_params")
            closeDrawer()
            DialogUtil.dismissDialog(supportFragmentManager, MessageDialog::class.java.name)
            // When the factory gives no task for these params, chat opens instead.
            val task = HomeTaskFactory.create(this, params)
            if (task == null) {
                openChat()
                return
            }
            task.run()
        }
    }

    private fun requestNotificationPermission() {
        // The runtime request is made only on Android 13 and later and only while notification
        // posting is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 2)
        }
    }

    private fun clearShownOrders() {
        for (fragment in pagerController!!.visibleFragments) {
            fragment!!.clearOrders()
        }
    }

    /**
     * Routes are applied in a posted block, and the order-info and route-tab handlers post too.
     * Since these posts go to the same looper in order, the actions run after the new routes and
     * tabs are in place.
     */
    private fun applyOrdersResponse(
        ordersByRoute: Map<Long, List<Order>>,
        lastRouteId: Long,
        action: HomeAction?,
        refresh: Boolean
    ) {
        applyUpdatedRoutes(ordersByRoute, lastRouteId)
        val routesFragment = pagerController!!.routesFragment
        // Actions are handled only when the routes fragment exists and refresh is set; otherwise
        // they are dropped.
        if (routesFragment != null && refresh) {
            routesFragment.setLoading(false)
            if (action != null) {
                when (action.getType()) {
                    ActionType.SHOW_ORDER_INFO -> showOrderInfoDelayed(action.getRouteId(), action.getOrderId())
                    ActionType.SHOW_CANCEL_ROUTE_DIALOG -> DialogUtil.showMessageDialog(
                        supportFragmentManager,
                        getString(R.string.cancel_route),
                        action.getMessage()
                    )
                    ActionType.SHOW_ROUTE -> selectRouteTab(action.getRouteId())
                    ActionType.SHOW_CHAT -> {}
                }
            }
        }
    }

    /**
     * Example with new routes {5: …, 7: …}: last 3 and selected 3 are both missing, so selected
     * and last become 5, the first key. With last 3 and selected 7, only last becomes 5. Any
     * selection still missing then takes the last route.
     */
    private fun applyUpdatedRoutes(updatedRoutes: Map<Long, List<Order>>, lastRouteId: Long) {
        Handler().post {
            // Compared before the map is replaced, so it reflects whether the selected route's
            // orders changed.
            val same = isSameRoutes(updatedRoutes[dataFragment!!.getSelectedRouteId()])
            // -1 means no route chosen yet, so the last route id from the response is used.
            if (dataFragment!!.getSelectedRouteId() == -1L) dataFragment!!.setSelectedRouteId(lastRouteId)
            dataFragment!!.setOrdersByRoute(updatedRoutes)
            dataFragment!!.setLastRouteId(lastRouteId)
            // When no routes remain, stored state, tabs, routes items and pages are all reset.
            // Tablet landscape also closes the order panels.
            if (dataFragment!!.isEmpty()) {
                dataFragment!!.clear()
                binding.tabLayout.removeAllTabs()
                for (routesItem in pagerController!!.routesItems) {
                    routesItem!!.onReset()
                }
                clearShownOrders()
                if (AppUtils.isTabletLandscape(this)) openOrdersPager(-1, false)
                return@post
            }
            // fall back to the first route when the stored ones are no longer present
            if (!dataFragment!!.hasRoute(dataFragment!!.getLastRouteId()) &&
                !dataFragment!!.hasRoute(dataFragment!!.getSelectedRouteId())
            ) {
                // The first key follows the map's own iteration order.
                dataFragment!!.setSelectedRouteId(dataFragment!!.getOrdersByRoute().entries.iterator().next().key)
                dataFragment!!.setLastRouteId(dataFragment!!.getSelectedRouteId())
            } else if (!dataFragment!!.hasRoute(dataFragment!!.getLastRouteId()) &&
                dataFragment!!.hasRoute(dataFragment!!.getSelectedRouteId())
            ) {
                dataFragment!!.setLastRouteId(dataFragment!!.getOrdersByRoute().entries.iterator().next().key)
            }
            if (!dataFragment!!.hasRoute(dataFragment!!.getSelectedRouteId())) {
                dataFragment!!.setSelectedRouteId(dataFragment!!.getLastRouteId())
            }
            rebuildTabs(false)
            val orders: List<Order> = dataFragment!!.getOrdersByRoute()[dataFragment!!.getSelectedRouteId()]!!
            // same is passed as shouldSelect, so the pages learn whether the selected route's
            // orders are unchanged.
            updatePagerOrders(orders, same, dataFragment!!.isHighlighted())
        }
    }

    private fun isSameRoutes(orders: List<Order>?): Boolean {
        // Compares the stored orders of the selected route with the incoming list through
        // ListUtils.sameOrders.
        return ListUtils.sameOrders(dataFragment!!.getOrdersByRoute()[dataFragment!!.getSelectedRouteId()], orders)
    }

    /**
     * When the route ids match the stored ones and force is false, only the last route tab index
     * is updated; otherwise routes items are notified and every tab is recreated.
     */
    private fun rebuildTabs(force: Boolean) {
        val routeIds = dataFragment!!.getOrdersByRoute().keys.toTypedArray()
        if (Arrays.equals(dataFragment!!.getRouteIds(), routeIds) && !force) {
            dataFragment!!.setLastRouteTab(OrderFormatter.indexOfKey(routeIds, dataFragment!!.getLastRouteId()))
            return
        }
        for (routesItem in pagerController!!.routesItems) {
            routesItem!!.onOrdersLoaded(dataFragment?.getOrdersByRoute()!!, dataFragment?.getLastRouteId()!!)
        }
        dataFragment!!.setRouteIds(routeIds)
        binding.tabLayout.removeAllTabs()
        for (i in 0 until dataFragment!!.getRouteIds().size) {
            val view = ViewUtils.inflate(this, R.layout.tab_route)
            val orders = dataFragment!!.getOrdersByRoute()[dataFragment!!.getRouteIds()[i]]!!
            // Each tab is titled with its first order's date and subtitled with the span from
            // first to last order, so every route list must be non-empty.
            val period = OrderFormatter.formatTimeRange(orders[0], orders[orders.size - 1], this)
            val name = OrderFormatter.formatDate(orders[0], this)
            view.findViewById<TextView>(R.id.tabTitle).text = name
            view.findViewById<TextView>(R.id.tabSubtitle).text = period
            // Adding a tab to an empty TabLayout selects it, so the listener is detached around
            // addTab to avoid a selection callback.
            binding.tabLayout.setOnTabSelectedListener(null as TabLayout.OnTabSelectedListener?)
            binding.tabLayout.addTab(binding.tabLayout.newTab().setCustomView(view))
            binding.tabLayout.setOnTabSelectedListener(TabSelectionListener())
            // The tab indices for the selected and last routes are found from their positions in
            // the route id array.
            if (dataFragment!!.getRouteIds()[i] == dataFragment!!.getSelectedRouteId()) {
                dataFragment!!.setSelectedTab(i)
            }
            if (dataFragment!!.getRouteIds()[i] == dataFragment!!.getLastRouteId()) {
                dataFragment!!.setLastRouteTab(i)
            }
        }
        // With no routes there is no tab to select, and getTabAt would return null.
        if (dataFragment!!.getRouteIds().size > 0) initSelectedTab()
    }

    /**
     * Linear search over the stored route ids; -1 when the route has no tab.
     */
    private fun findTabIndex(routeId: Long): Int {
        val length = dataFragment!!.getRouteIds().size
        for (i in 0 until length) {
            if (dataFragment!!.getRouteIds()[i] == routeId) return i
        }
        return -1
    }

    private fun selectRouteTab(routeId: Long) {
        // Posted so it runs after the tab rebuild posted by applyUpdatedRoutes.
        Handler().post {
            val index = findTabIndex(routeId)
            if (index != -1) binding.tabLayout.getTabAt(index)!!.select()
        }
    }

    private fun showOrderInfoDelayed(routeId: Long, orderId: Long) {
        // The order is searched across all routes by id, and its tab comes from the id read from
        // the order's p.r field. The position, however, is looked up in routeId's list.
        Handler().post {
            val list: List<Order> = dataFragment!!.getOrdersByRoute()[routeId]!!
            if (!AppUtils.isNullOrEmpty(list)) {
                val target = OrderFormatter.findOrderById(dataFragment!!.getOrdersByRoute(), orderId) ?: return@post
                val index = findTabIndex(target.p!!.r.id)
                if (index != -1) {
                    binding.tabLayout.getTabAt(index)!!.select()
                    onItemAction(OrderFormatter.indexOfOrder(list, target), true)
                }
            }
        }
    }

    override fun refreshOrderList() {
        requestOrders(null)
    }

    private fun requestOrders(action: HomeAction?): Boolean {
        // Returns false when the service is unbound, which tells callers to park their action.
        if (serviceBound) {
            val service = updateService
            if (service != null) {
                service.requestUpdate(UpdateService.UpdateTarget.ORDERS, action)
                return true
            }
        }
        return false
    }

    private fun showUpdateDialog(itemVersion: Int) {
        // A new dialog is built only when none exists or the previous one is no longer showing.
        if (updateDialog == null || updateDialog != null && !updateDialog!!.isShowing) {
            val dialog = createUpdateDialog(
                this,
                getString(R.string.update_message),
                getString(R.string.update_title),
                { onUpdateClicked() },
                { onPostponeUpdate(itemVersion) },
                { onDismissDialog() }
            )
            updateDialog = dialog
            dialog?.show()
        }
    }

    fun createUpdateDialog(
        context: Context?,
        message: String?,
        title: String?,
        onUpdateButton: () -> Unit,
        onSkipThisVersionButton: () -> Unit,
        onNextTimeButton: () -> Unit
    ): AlertDialog? {
        // Returns null when context or message is null. The dialog cannot be cancelled, so the
        // user must pick one of the three buttons; a null or empty title becomes empty.
        if (context != null && message != null) {
            return AlertDialog.Builder(context)
                .setTitle(if (title.isNullOrEmpty()) "" else title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.update)) { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) onUpdateButton()
                }
                .setNegativeButton(context.getString(R.string.next_time)) { _, which ->
                    if (which == DialogInterface.BUTTON_NEGATIVE) onNextTimeButton()
                }
                .setNeutralButton(context.getString(R.string.skip_this_version)) { _, which ->
                    if (which == DialogInterface.BUTTON_NEUTRAL) onSkipThisVersionButton()
                }
                .create()
        }
        return null
    }

    private fun openStorePage() {
        try {
            // The store app URI is tried first; when no activity handles it, the web page for the
            // same package opens instead.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    private fun getOrCreateDataFragment(): RoutesState {
        // The tag is fixed, so a recreated activity finds the fragment added earlier instead of
        // adding a second one.
        val tag = HomeActivity::class.java.simpleName + ".data_fragment"
        val manager = supportFragmentManager
        var f: RoutesState? = manager.findFragmentByTag(tag) as RoutesState?
        if (f == null) {
            f = RoutesState()
            manager.beginTransaction().add(f, tag).commit()
        }
        return f
    }

    /**
     * Stops tracking if it runs, starts a background sync unless data is cloud-stored, resets the
     * manager, then clears the session with the token and session id read after that reset. It
     * then saves preferences, drops the HTTP client, stops the update service and opens login.
     */
    fun clearSessionData(cloudStored: Boolean) {
        val isTrackingRunning = AppUtils.isServiceRunning(this, WiaTagServiceImpl::class.java)
        if (isTrackingRunning) {
            WiaTagServiceImpl.stop(this)
            OrderApp.getPreferences(this).setWiatagStarted(false)
        }
        // The tracking state found above is passed on to the sync.
        if (!cloudStored) startSyncInBackground(isTrackingRunning)
        getManager().reset(OrderApp.getPreferences(this))
        val prefs = OrderApp.getPreferences(this)
        val token = prefs.getToken()
        val sessionId = prefs.getSessionId()
        getManager().clearSession(token, sessionId)
        OrderApp.getPreferences(this).save()
        OrderApp.clearHttpClient()
        // The flags are cleared before unbindService, so onStop does not unbind a second time.
        if (serviceBound) {
            val service = updateService
            if (service != null) {
                service.stopSelf()
                serviceBound = false
                bindRequested = false
                unbindService(serviceConnection)
            }
        }
        AppUtils.unlockOrientation(this)
        AppUtils.openLogin(this)
    }

    private fun startSyncInBackground(isTrackingRunning: Boolean) {
        val sessionId = OrderApp.getPreferences(this).getSessionId()
        // No sync is started when no session id is stored.
        if (!TextUtils.isEmpty(sessionId)) {
            val messageStore = MessageStore.getInstance(this)
            // The write runs on a separate thread so the logout path does not wait for it.
            Thread { messageStore.setLastTime(sessionId, 0L, isTrackingRunning) }.start()
        }
    }

    /**
     * Opens the tablet-landscape info panel for one position, then clears pendingTask so
     * onPagerReady does not repeat it.
     */
    private inner class OrdersPagerTask(
        private val orders: List<Order>,
        private val position: Int
    ) : Runnable {
        override fun run() {
            showOrdersPager(position, orders, true)
            pendingTask = null
        }
    }

    /**
     * Switches to PAGER_INFO_MAP mode, shows the copied orders and highlights the position. It
     * asks the fragment to scroll to the pending order only when the selected route is the last
     * route.
     */
    private inner class ShowOrdersTask(
        private val orders: List<Order>,
        private val position: Int,
        private val selectedRouteId: Long,
        private val lastRouteId: Long
    ) : Runnable {
        override fun run() {
            dataFragment!!.setMode(MainTab.PAGER_INFO_MAP)
            refreshToolbar()
            val fragment = pagerController!!.pagerInfoMapFragment!!
            fragment.showOrders(orders, false, lastRouteId == selectedRouteId)
            fragment.highlightOrder(position)
            pendingTask = null
        }
    }

    /**
     * Only switches the mode to ORDERS and refreshes the toolbar before clearing pendingTask.
     */
    private inner class OrdersViewTask(
        private val orders: List<Order>,
        private val selectedRouteId: Long,
        private val lastRouteId: Long
    ) : Runnable {
        override fun run() {
            dataFragment!!.setMode(MainTab.ORDERS)
            refreshToolbar()
            pendingTask = null
        }
    }

    private inner class PreferenceListener : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
            // Theme changes recolor the toolbar and tabs; unread-flag changes update the chat
            // icon.
            val prefs = OrderApp.getPreferences(this@HomeActivity)
            if (prefs.isThemeKey(key)) {
                val color = resources.getColor(
                    if (AppUtils.isNightMode(this@HomeActivity)) R.color.colorPrimary else R.color.colorPrimaryDark
                )
                setThemeBackground(color)
            }
            if (prefs.isMessagesOutdatedKey(key)) {
                val hasUnread: Boolean? = OrderApp.getPreferences(this@HomeActivity).isMessagesOutdated()
                onUnreadChanged(hasUnread!!)
            }
        }
    }

    /**
     * TabLayout calls onTabUnselected for the old tab before onTabSelected for the new one, so
     * previousTab holds the tab to fall back to.
     */
    private inner class TabSelectionListener : TabSelectedAdapter() {
        private var previousTab: TabLayout.Tab? = null

        override fun onTabUnselected(tab: TabLayout.Tab) {
            previousTab = tab
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            val controller = getNavigator()
            // Unsent changes in the open order info make the switch wait for confirmation.
            val hasChanges = controller.isOrderInfoVisible && controller.orderInfoFragment!!.canSend
            val selectTab = Runnable {
                dataFragment!!.setSelectedTab(tab.position)
                // After a confirmed discard, the tab was put back to the previous one visually, so
                // it is selected again quietly here.
                if (hasChanges) initSelectedTab()
                dataFragment!!.setSelectedRouteId(dataFragment!!.getRouteIds()[tab.position])
                updatePagerOrders(
                    dataFragment!!.getOrdersByRoute()[dataFragment!!.getSelectedRouteId()]!!,
                    false,
                    dataFragment!!.isHighlighted()
                )
                if (AppUtils.isTabletLandscape(this@HomeActivity)) selectOrderPosition(-1)
            }
            if (hasChanges) {
                DialogUtil.showDiscardChangesDialog(this@HomeActivity, selectTab)
                // keep the previous tab selected until the user confirms
                dataFragment!!.setSelectedTab(previousTab!!.position)
                initSelectedTab()
            } else {
                selectTab.run()
            }
        }
    }

    /**
     * Both intents reuse a running instance through CLEAR_TOP and SINGLE_TOP, so handleIntent
     * reads the extra in onNewIntent or onCreate.
     */
    companion object {
        @JvmStatic
        fun createChatIntent(context: Context?): Intent {
            return Intent(context, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("extra_mode_chat", 1)
        }

        fun createMessageIntent(context: Context?, params: MessageParams?): Intent {
            return Intent(context, HomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("extra_message_params", params)
        }
    }
}
