/*
 * Checks HomeActivity's routes list and a route's orders list after logging in against an
 * ApiServer started for each test. Rows are read by view id from the RecyclerViews inside the
 * navigator's fragments. Row counts are always awaited, because the lists fill asynchronously.
 * openFirstRoute clicks the first route and idles past the delayed hand-off before expecting the
 * order rows. Each order list starts with a header row, so order i sits at adapter position i + 1.
 */
package com.jalberix.ordermanagement.ui.main;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalberix.ordermanagement.R;
import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.ui.BaseFragmentActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import a6.DrawableIds;
import a6.StringIds;
import a6.ViewIds;
import stubs.api.ApiServer;

/** The routes list and a route's order list, in HomeActivity fed by UpdateService from the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouteListsTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.startApi(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View row, int id) {
        // The view with the given id must be a TextView, or the cast fails.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the first of the home screen's routes and waits for its list of orders. */
    private static RecyclerView openFirstRoute(HomeActivity home, int routeCount, int orderRows) throws Exception {
        RecyclerView routes = list(home.getNavigator().getRoutesFragment());
        // The route rows are waited for before clicking, because the list fills only after the
        // routes load.
        await(() -> routes.getChildCount() == routeCount);
        routes.getChildAt(0).performClick();

        await(() -> home.getNavigator().getOrdersFragment() != null);
        RecyclerView orders = list(home.getNavigator().getOrdersFragment());
        // The home screen hands the route's orders to the list 200 ms after the switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // orderRows counts the header as well. Two orders give three rows.
        await(() -> orders.getChildCount() == orderRows);
        return orders;
    }

    private static RecyclerView list(Fragment fragment) {
        // requireView throws if the fragment has no view yet, which fails the test instead of
        // returning null.
        return fragment.requireView().findViewById(ViewIds.recycler);
    }

    @Test
    public void routesListShowsTheServersRoutesWithTheirTotals() throws Exception {
        // This login has two routes, and the first holds two orders.
        HomeActivity home = TestServers.openHome("+15550001", "anna-pass").get();
        RecyclerView routes = list(home.getNavigator().getRoutesFragment());
        await(() -> routes.getChildCount() == 2);
        // Each route is also a tab.
        assertEquals(2, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());

        View morning = routes.getChildAt(0);
        // Rows fill the list's width, as their layout asks.
        assertEquals(routes.getWidth(), morning.getWidth());
        assertEquals("Morning run", text(morning, R.id.routeName));
        assertEquals("Harbour St 1", text(morning, R.id.addressText));
        // The count and the three totals are compared as the formatted strings the row shows, for
        // example "160.5".
        assertEquals("2", text(morning, R.id.countText));
        assertEquals("160.5", text(morning, R.id.codeTotalText));
        assertEquals("115", text(morning, R.id.wayTotalText));
        assertEquals("8", text(morning, R.id.valueTotalText));
        assertEquals("Afternoon run", text(routes.getChildAt(1), R.id.routeName));
    }

    @Test
    public void aRoutesOrdersAreListedInOrderWithTheirStates() throws Exception {
        HomeActivity home = TestServers.openHome("+15550002", "boris-pass").get();
        // This login has one route with two orders: one route row, and three order rows with the
        // header.
        RecyclerView orders = openFirstRoute(home, 1, 3);
        // Row 0 is the header, so rows 1 and 2 are the first and second orders.
        View open = orders.getChildAt(1);
        View confirmed = orders.getChildAt(2);
        assertEquals("Garden Ln 3", text(open, R.id.title));
        assertEquals("Town Sq 1", text(confirmed, R.id.title));
        // The open order is past its visit time: numbered, with the overdue marker.
        assertEquals("1", text(open, R.id.number));
        assertEquals(DrawableIds.indicatorOverdue, shadowOf(open.findViewById(R.id.indicator).getBackground()).getCreatedFromResId());
        // The confirmed one carries the server's 512 flag: its label instead of a number, no overdue marker.
        assertEquals("", text(confirmed, R.id.number));
        assertEquals(DrawableIds.label_flag_high, shadowOf(confirmed.findViewById(R.id.number).getBackground()).getCreatedFromResId());
        assertEquals(DrawableIds.defaultMarker, shadowOf(confirmed.findViewById(R.id.indicator).getBackground()).getCreatedFromResId());

        // The row menu's Reject opens that order's detail, ready to reject it.
        open.findViewById(R.id.moreButton).performClick();
        // The row menu shows as a popup whose content is a ListView. Reject is found by item id,
        // so the position of the menu entries does not matter.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.actionReject) menu.performItemClick(null, i, i);
        }
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        BaseFragmentActivity detail = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        Toolbar toolbar = detail.findViewById(ViewIds.commentsToolbar);
        // The title combines the order's number and name, here "1. Flower boxes".
        assertEquals("1. Flower boxes", toolbar.getTitle().toString());
        assertEquals(detail.getString(StringIds.rejectOrderSubtitle), toolbar.getSubtitle().toString());

        // Back from an order's map pager shows the list at once, Back again the routes with their
        // totals, and the route opens again; no poll runs in between.
        open.performClick();
        // Clicking an order row opens the map pager for that order.
        await(() -> home.getNavigator().getPagerInfoMapFragment() != null);
        home.onBackPressed();
        await(() -> home.getNavigator().getPagerInfoMapFragment() == null);
        assertTrue(home.getNavigator().getOrdersFragment().isVisible());
        // The three rows are checked without waiting, so the list must still be populated when
        // Back shows it.
        assertEquals(3, list(home.getNavigator().getOrdersFragment()).getChildCount());
        home.onBackPressed();
        await(() -> home.getNavigator().getRoutesFragment().isVisible());
        RecyclerView routesAgain = list(home.getNavigator().getRoutesFragment());
        await(() -> routesAgain.getChildCount() == 1);
        // The route row still shows its count of 2 after coming back to the list.
        assertEquals("2", text(routesAgain.getChildAt(0), R.id.countText));
        routesAgain.getChildAt(0).performClick();
        await(() -> home.getNavigator().getOrdersFragment().isVisible());
    }

    @Test
    public void highlightingAnOrderBelowTheVisibleRowsScrollsItsRowIntoView() throws Exception {
        HomeActivity home = TestServers.openHome("+15550001", "anna-pass").get();
        // openFirstRoute waits for three rows: the header and two orders.
        RecyclerView orders = openFirstRoute(home, 2, 3);
        // Room for the header and the first order's row only.
        orders.getLayoutParams().height = orders.getChildAt(1).getBottom() - 10;
        orders.requestLayout();
        await(() -> orders.getChildCount() == 2);

        // highlightOrder(1) refers to the second order, which sits at adapter position 2 because
        // of the header.
        home.getNavigator().getOrdersFragment().highlightOrder(1);
        // The view holder for position 2 exists only once the list has scrolled that row into
        // view.
        await(() -> orders.findViewHolderForAdapterPosition(2) != null);
    }
}
