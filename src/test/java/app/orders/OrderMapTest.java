/*
 * Drives the phone's home screen under Robolectric against a stub API server and checks the pager
 * map that a tapped order row opens: markers, route line, selection, camera modes, zoom, the
 * long-press navigation sheet, location requests and late icon loads. Every test that uses the
 * pager map calls openPager() first; it walks from the routes list to the orders list to the map,
 * waits for the stored-orders load, and keeps the map fragment in pager. The helpers read the
 * fragment's private fields by reflection and feed touches into the map's view, advancing the main
 * looper with idle().
 */
package app.orders;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.R;
import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.model.UnitEntity;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.request.StoredOrdersRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.TransportTask;
import com.jalberix.ordermanagement.ui.BaseFragmentActivity;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.ordermanagement.ui.main.OrderDetailFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import a6.ViewIds;
import app.navigation.NavigationAppsSheet;
import json.TransportListener;
import stubs.api.ApiServer;

/** The order map on a phone: the pager map that a tap on an order row opens in the home screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderMapTest {
    /**
     * Started per test and stopped in tearDown, so each test begins from the same seed data.
     */
    private ApiServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Counts StoredOrdersRequest results seen by the listener that openPager registers; openPager
     * waits for it to turn positive.
     */
    private int storedLoads;
    /**
     * Set by openPager; every map helper below reads from it, so they only work after openPager
     * has run.
     */
    private OrderPagerMapFragment pager;

    @Before
    public void setUp() throws Exception {
        server = TestServers.startApi(RuntimeEnvironment.getApplication());
        controller = TestServers.openHome("+15550001", "anna-pass");
        home = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper's clock by millis and runs everything posted up to then, which is
     * how clicks, camera moves and delayed polling take effect here.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * Opens the morning route's order list and taps the row of the order at index, then waits for
     * the orders the map asks for once it is ready.
     */
    private void openPager(int index) throws Exception {
        RecyclerView routes = home.getNavigator().getRoutesFragment().requireView().findViewById(ViewIds.recycler);
        // Taps each route row whose name matches, among the rows the recycler has already laid
        // out.
        for (int i = 0; i < routes.getChildCount(); i++) {
            View row = routes.getChildAt(i);
            if ("Morning run".contentEquals(((TextView) row.findViewById(R.id.routeName)).getText())) {
                row.performClick();
            }
        }
        // Gives the orders list time to open and fill before its recycler is looked up.
        idle(500);
        RecyclerView list = home.getNavigator().getOrdersFragment().requireView().findViewById(ViewIds.recycler);
        // Registered before the row tap, so the load that the opened map starts is counted rather
        // than missed.
        OrderApp.getOrderManager(home).registerListener(new TransportListener() {
            @Override
            public void onResult(TransportTask task, int taskId, Object result) {
                if (task.isFor(StoredOrdersRequest.class)) storedLoads++;
            }

            @Override
            public void onError(TransportTask task, int taskId, ErrorWithReason error) {
            }

            @Override
            public void onCancelled(TransportTask task, int taskId) {
            }
        });
        // Row 0 is the route's summary.
        list.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
        // The map asks for stored orders once it is ready; waiting for that result and then idling
        // means markers and line are in place when the tests read them.
        await(() -> storedLoads > 0);
        idle(500);
        pager = home.getNavigator().getPagerInfoMapFragment();
        // Drops what the home screen started before (its notification permission request).
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
    }

    private GoogleMap map() throws Exception {
        // The map the fragment holds; projections and camera reads below all go through it.
        return field(pager, OrderMapFragment.class, "map");
    }

    /** The order markers, in order-list order. */
    private List<Marker> markers() throws Exception {
        return field(pager, OrderMapFragment.class, "markers");
    }

    private ViewPager pages() {
        return pager.requireView().findViewById(R.id.pager);
    }

    /** Touches the map just above the anchor of the order's marker, where its icon is drawn. */
    private void touchMarker(int index, boolean longPress) throws Exception {
        // Converts the marker's anchor to screen pixels with the map's own projection, so the
        // touch lands on the marker wherever the camera is.
        Point point = map().getProjection().toScreenLocation(markers().get(index).getPosition());
        point.y -= 2;
        touch(point, longPress);
    }

    private void touch(Point point, boolean longPress) {
        // Events go to the view of the child fragment in layout_up_info_placeholder, the map's
        // view inside the pager screen.
        View view = pager.getChildFragmentManager().findFragmentById(ViewIds.layout_up_info_placeholder).requireView();
        long down = SystemClock.uptimeMillis();
        // Both events share one down time and the up carries the current time, so with longPress
        // it arrives 1500 ms later, well past the platform's long-press timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        if (longPress) {
            idle(1500);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point.x, point.y, 0));
        // Lets the click or long-click handlers and whatever they post run before the caller
        // asserts.
        idle(500);
    }

    private Order detailsOrder(Intent intent) {
        // Requires BaseFragmentActivity hosting OrderDetailFragment, then finds the Order among
        // the arguments by type, so its key does not matter; with no Order the test fails.
        assertEquals(BaseFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(OrderDetailFragment.class.getName(), intent.getStringExtra("ExtraContentFragmentClass"));
        Bundle args = intent.getBundleExtra("ExtraFragmentArguments");
        for (String key : args.keySet()) {
            if (args.get(key) instanceof Order) return (Order) args.get(key);
        }
        throw new AssertionError("no order in " + args);
    }

    @Test
    public void anOrderTappedInTheListOpensTheMapWithTheRoutesMarkersAndLine() throws Exception {
        openPager(1);
        List<Order> orders = home.getOrders();
        List<Marker> markers = markers();
        // The markers actually added to the map, read from the map's own field, to show the
        // fragment's list is on the map and not only kept.
        List<Marker> onMap = field(map(), GoogleMap.class, "markers");
        assertEquals(2, markers.size());
        for (int i = 0; i < 2; i++) {
            // Latitude comes from getY and longitude from getX, compared exactly.
            assertEquals(orders.get(i).getY(), markers.get(i).getPosition().latitude, 0);
            assertEquals(orders.get(i).getX(), markers.get(i).getPosition().longitude, 0);
            assertTrue(onMap.contains(markers.get(i)));
        }
        // The tapped order is selected: its card shows and its marker is raised.
        assertEquals(1, pages().getCurrentItem());
        // Selection raises the tapped order's marker to z-index 25 while the other stays at 1.
        assertEquals(25f, markers.get(1).getOptions().getZIndex(), 0);
        assertEquals(1f, markers.get(0).getOptions().getZIndex(), 0);
        // Only the second order's route is drawn: the seed's line from the first order to it.
        List<Polyline> lines = field(map(), GoogleMap.class, "lines");
        assertEquals(1, lines.size());
        // Three points, of which 0 and 2 are checked against the two orders: end * 2 maps end 0 to
        // point 0 and end 1 to point 2, and the middle point is left unchecked.
        List<LatLng> points = lines.get(0).getOptions().getPoints();
        assertEquals(3, points.size());
        for (int end = 0; end < 2; end++) {
            assertEquals(orders.get(end).getY(), points.get(end * 2).latitude, 1e-5);
            assertEquals(orders.get(end).getX(), points.get(end * 2).longitude, 1e-5);
        }
    }

    @Test
    public void aMarkerTapSelectsItsOrderAndASecondTapOpensItsDetails() throws Exception {
        openPager(1);
        // The first tap on a marker that is not selected only selects it: page 0, raised marker,
        // and no activity started.
        touchMarker(0, false);
        assertEquals(0, pages().getCurrentItem());
        assertEquals(25f, markers().get(0).getOptions().getZIndex(), 0);
        assertNull(shadowOf(home).getNextStartedActivity());

        // A tap on the marker that is already selected opens the details for its order.
        touchMarker(0, false);
        assertEquals(home.getOrders().get(0).getId(), detailsOrder(shadowOf(home).getNextStartedActivity()).getId());
    }

    @Test
    public void aSwipeMovesTheMapToTheOrderAndATapOnItsCardOpensItsDetails() throws Exception {
        openPager(0);
        Order second = home.getOrders().get(1);
        // Changing the page as a swipe would moves the camera to that order; the idle lets the
        // move finish.
        pages().setCurrentItem(1);
        idle(500);
        LatLng target = map().getCameraPosition().target;
        assertEquals(second.getY(), target.latitude, 1e-6);
        assertEquals(second.getX(), target.longitude, 1e-6);
        assertEquals(25f, markers().get(1).getOptions().getZIndex(), 0);

        ((Fragment) pages().getAdapter().instantiateItem(pages(), 1)).requireView().performClick();
        // The click on the page view taken through the adapter starts the details for that page's
        // order, checked by id.
        assertEquals(second.getId(), detailsOrder(shadowOf(home).getNextStartedActivity()).getId());
    }

    /** Waits for the unit's marker, which the home screen's unit polling brings after 30 s. */
    private Marker awaitUnit() throws Exception {
        // 31 simulated seconds pass the 30 s polling interval once; await then covers the round
        // trip to the stub server.
        idle(31_000);
        await(() -> unitMarker() != null);
        return unitMarker();
    }

    private Marker unitMarker() {
        // Wraps the checked reflection failure so this can be called from the await conditions.
        try {
            return field(pager, OrderMapFragment.class, "unitMarker");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void assertCameraOn(LatLng point) throws Exception {
        LatLng target = map().getCameraPosition().target;
        assertEquals(point.latitude, target.latitude, 1e-6);
        assertEquals(point.longitude, target.longitude, 1e-6);
    }

    private String mode() throws Exception {
        // Compared by its string form: UNIT, UNIT_FREE or ORDERS.
        return field(pager, OrderMapFragment.class, "mode").toString();
    }

    @Test
    public void theUnitsMarkerShowsTheServersIconAtItsPositionTurnedByItsCourse() throws Exception {
        openPager(0);
        Marker unit = awaitUnit();
        // Seed unit 101: at 59.4370, 24.7536, course 90, img_rot 1, colour #1e88e5.
        assertEquals(59.4370, unit.getPosition().latitude, 1e-9);
        assertEquals(24.7536, unit.getPosition().longitude, 1e-9);
        // The course of 90 becomes the marker's rotation unchanged.
        assertEquals(90f, unit.getOptions().getRotation(), 0);
        Bitmap icon = unit.getOptions().getIcon().getBitmap();
        // The centre pixel of the icon must be the unit's colour at full alpha, the ff top byte.
        assertEquals(0xff1e88e5, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    @Test
    public void theModeButtonFollowsTheUnitUntilTheMapIsDraggedAwayThenShowsTheOrders() throws Exception {
        openPager(0);
        LatLng unit = awaitUnit().getPosition();
        View modeButton = pager.requireView().findViewById(ViewIds.layout_order_status_selection);
        // The first press goes to UNIT and centres the camera on the unit.
        modeButton.performClick();
        assertEquals("UNIT", mode());
        assertCameraOn(unit);

        View map = pager.getChildFragmentManager().findFragmentById(ViewIds.layout_up_info_placeholder).requireView();
        long down = SystemClock.uptimeMillis();
        // A 200 px drag from (100,100) to (100,300) moves the map by hand, which turns UNIT into
        // UNIT_FREE.
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals("UNIT_FREE", mode());

        // From UNIT_FREE the button returns to UNIT and recentres; the next press moves on from
        // UNIT to ORDERS.
        modeButton.performClick();
        assertEquals("UNIT", mode());
        assertCameraOn(unit);

        modeButton.performClick();
        assertEquals("ORDERS", mode());
        List<Order> orders = home.getOrders();
        LatLng target = map().getCameraPosition().target;
        // In ORDERS mode the camera target lies between the two orders on both axes, the first
        // order being north and west of the second in the seed data, so the view spans both.
        assertTrue(target.latitude < orders.get(0).getY() && target.latitude > orders.get(1).getY());
        assertTrue(target.longitude > orders.get(0).getX() && target.longitude < orders.get(1).getX());

        float zoom = map().getCameraPosition().zoom;
        // Each zoom control changes the zoom by exactly one level, and zooming out undoes zooming
        // in.
        pager.requireView().findViewById(ViewIds.zoom_in_control).performClick();
        assertEquals(zoom + 1, map().getCameraPosition().zoom, 1e-6);
        pager.requireView().findViewById(ViewIds.zoom_out_control).performClick();
        assertEquals(zoom, map().getCameraPosition().zoom, 1e-6);
    }

    @Test
    public void aMapOnItsOwnScreenShowsTheUnit() throws Exception {
        // A plain activity acts as the caller; launch records the started intent, which then
        // builds BaseFragmentActivity with OrderMapFragment as its content.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BaseFragmentActivity.launch(host, OrderMapFragment.class, new Bundle());
        BaseFragmentActivity screen = Robolectric.buildActivity(BaseFragmentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        OrderMapFragment map = (OrderMapFragment) screen.getSupportFragmentManager().findFragmentById(ViewIds.content);
        // Passes once the map on its own screen gets a unit marker, so unit updates reach it
        // outside the pager too.
        await(() -> {
            try {
                return field(map, OrderMapFragment.class, "unitMarker") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aLongTapOffersTheNavigationAppsForAMarkersPositionOrElseTheTappedPoint() throws Exception {
        openPager(0);
        Point empty = new Point(10, 10);
        // The pixel is converted before the touch, so the sheet's arguments are compared against
        // the same projection.
        LatLng emptyPoint = map().getProjection().fromScreenLocation(empty);
        touch(empty, true);
        NavigationAppsSheet sheet = (NavigationAppsSheet) home.getSupportFragmentManager().findFragmentByTag("NavigationAppsChooserFragment");
        assertEquals(emptyPoint.latitude, sheet.requireArguments().getDouble("ARG_LAT"), 1e-9);
        assertEquals(emptyPoint.longitude, sheet.requireArguments().getDouble("ARG_LON"), 1e-9);
        // Dismissed and idled so that the next lookup by tag finds the sheet the marker's long
        // press opens, not this one.
        sheet.dismiss();
        idle(500);

        touchMarker(1, true);
        sheet = (NavigationAppsSheet) home.getSupportFragmentManager().findFragmentByTag("NavigationAppsChooserFragment");
        LatLng marker = markers().get(1).getPosition();
        // For a marker the exact marker position is passed, along with ARG_Z of 16.
        assertEquals(marker.latitude, sheet.requireArguments().getDouble("ARG_LAT"), 0);
        assertEquals(marker.longitude, sheet.requireArguments().getDouble("ARG_LON"), 0);
        assertEquals(16, sheet.requireArguments().getInt("ARG_Z"));
    }

    @Test
    public void locationTurnedOffWhileTheMapIsAwayStaysOffOnReturn() throws Exception {
        openPager(0);
        LocationManager locations = home.getSystemService(LocationManager.class);
        // Counts the GPS requests held while the map is showing, before the screen goes to the
        // background.
        int requests = shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        controller.pause();
        // Location is turned off in the app_settings preferences while paused; commit writes
        // synchronously, so resume already sees the new value.
        home.getSharedPreferences("app_settings", 0).edit().putBoolean("location_enabled", false).commit();
        controller.resume();
        // On resume one request fewer remains: the map drops its request instead of registering it
        // again.
        assertEquals(requests - 1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void aUnitIconFailingAfterTheScreenIsGoneIsDropped() throws Exception {
        openPager(0);
        // Pausing the loader keeps the unit icon request queued, so it can only run after the
        // screen is destroyed and the server is stopped.
        ImageLoader.getInstance().pause();
        pager.setUnit(new Gson().fromJson("{\"uri\":\"/unit_icon?id=101\"}", UnitEntity.class));
        controller.pause().stop().destroy();
        server.stop();
        // Resuming lets the queued load run and fail; the test passes if 2 s of wall-clock time go
        // by without an exception.
        ImageLoader.getInstance().resume();
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end);
    }
}
