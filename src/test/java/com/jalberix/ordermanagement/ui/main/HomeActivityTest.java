/*
 * Drives HomeActivity under Robolectric against an ApiServer started for each test. It checks how
 * the activity handles a push intent, the toolbar chat toggle on tablet-sized configurations,
 * logout, and the in-app update offer. Tests log in through TestServers.openHome, which returns an
 * ActivityController, so a test can send new intents, change the configuration, or stop and start
 * the activity. Work the activity does in the background is waited for with TestServers.await or
 * by idling the main looper. tearDown resets the update manager to report no update before
 * stopping the server.
 */
package com.jalberix.ordermanagement.ui.main;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.R;
import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.UpdateService;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.BaseFragmentActivity;
import com.jalberix.ordermanagement.ui.LoginActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import a6.AppSettings;
import a6.ViewIds;
import api.OrderApiClient;
import app.order.nav.MainNavigator;
import app.util.MessageParser;
import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so every test talks to its own server.
     */
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The application is needed before the server starts, because startApi takes it.
        app = RuntimeEnvironment.getApplication();
        server = TestServers.startApi(app);
    }

    @After
    public void tearDown() {
        // Undoes any setUpdateAvailable a test made, so the next test does not start with an
        // update on offer.
        AppUpdateManagerFactory.create(app).setUpdateNotAvailable();
        server.stop();
    }

    /** The next screen the activity started, past the permission requests it also started. */
    private static Intent nextScreen(android.app.Activity activity) {
        Intent intent;
        // getNextStartedActivity consumes one queued intent per call and returns null once the
        // queue is empty. Intents with no component, such as the permission requests, are skipped,
        // so the loop ends at the first explicit intent or at null.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    @Test
    public void aPushIntentOpensItsOrder() throws Exception {
        // openHome logs in with the phone number and password, then returns the controller for the
        // running HomeActivity.
        ActivityController<HomeActivity> controller = TestServers.openHome("+15550001", "anna-pass");
        HomeActivity home = controller.get();
        // Waiting for both route tabs means the push arrives after the routes have loaded, not
        // while the activity is still filling them.
        await(() -> ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount() == 2);
        // The payload names order 1003. The test expects that order's detail to open and the tab
        // at index 1 to be selected.
        Intent push = HomeActivity.Companion.createMessageIntent(app,
                MessageParser.parseMessageParams("{\"t\":\"Order changed\",\"p\":{\"oid\":1003,\"rid\":302,\"nid\":\"vis\"}}"));
        // newIntent delivers the push to the activity that is already running, as a second launch
        // would, instead of creating a new one.
        controller.newIntent(push);
        Intent[] detail = new Intent[1];
        // A one-element array lets the lambda store the intent it found, because lambdas may only
        // capture effectively final locals.
        await(() -> (detail[0] = nextScreen(home)) != null);
        assertEquals(BaseFragmentActivity.class.getName(), detail[0].getComponent().getClassName());
        // The key is built from Class.toString(), so it reads "class
        // com.jalberix…OrderDetailFragment.arg_order" and not the bare class name.
        Order order = (Order) detail[0].getBundleExtra("ExtraFragmentArguments")
                .getSerializable(OrderDetailFragment.class + ".arg_order");
        assertEquals(1003, order.getId());
        assertEquals(1, ((TabLayout) home.findViewById(R.id.tabLayout)).getSelectedTabPosition());
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-port")
    public void onATabletTurnedSidewaysTheChatGivesBackTheMapAndOneOrderDetailShowsAtATime() throws Exception {
        // The test starts in a portrait sw800dp configuration and then switches to landscape, so
        // it covers the rotated case and not a tablet that starts sideways.
        ActivityController<HomeActivity> controller = TestServers.openHome("+15550001", "anna-pass");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(app.getResources().getConfiguration()).visible();
        // The activity is read only after the configuration change, because the controller may now
        // hold a recreated instance.
        HomeActivity home = controller.get();
        // Idling runs the fragment transactions that the recreation posted, so the navigator and
        // the toolbar menu are ready.
        shadowOf(Looper.getMainLooper()).idle();
        MainNavigator navigator = home.getNavigator();
        Menu menu = ((Toolbar) home.findViewById(ViewIds.mainToolbar)).getMenu();
        // The first press adds the chat and makes it visible.
        menu.performIdentifierAction(R.id.menu_chat, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(navigator.isChatVisible());
        menu.performIdentifierAction(R.id.menu_chat, 0); // now a back step
        shadowOf(Looper.getMainLooper()).idle();
        // The second press removes the chat entirely, and the map fragment is shown again in its
        // place.
        assertFalse(navigator.isChatAdded());
        assertTrue(navigator.getMapFragment().isVisible());

        // Two orders picked in a row: the second's detail replaces the first's.
        for (int i = 0; i < 2; i++) {
            // Each pick is idled before the next, so the second detail is committed after the
            // first is already in place.
            navigator.showOrderInfo(home.getOrders().get(i), false, i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int details = 0;
        // Counts every OrderDetailFragment the manager holds. Two picks must leave exactly one.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof OrderDetailFragment) details++;
        assertEquals(1, details);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletStartedSidewaysTheChatOpensAndClosesWithoutAMap() throws Exception {
        HomeActivity home = TestServers.openHome("+15550001", "anna-pass").get();
        Menu menu = ((Toolbar) home.findViewById(ViewIds.mainToolbar)).getMenu();
        // The first press must add the chat and the second must remove it. The loop checks the
        // state after each press.
        for (boolean open : new boolean[]{true, false}) {
            menu.performIdentifierAction(R.id.menu_chat, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(open, home.getNavigator().isChatAdded());
        }
    }

    @Test
    public void logoutEndsTheSessionAndOpensTheLoginScreen() throws Exception {
        HomeActivity home = TestServers.openHome("+15550001", "anna-pass").get();
        AppSettings settings = OrderApp.getPreferences(app);
        String session = settings.getSessionId();
        OrderApiClient client = OrderApp.getHttpClient(app);
        // Proves the session is valid before logout, so the later failure can only come from
        // logging out.
        assertTrue(client.getServerTime(session).isSuccess());
        home.findViewById(ViewIds.logoutItem).performClick();
        // Polls the server until it rejects the old session id, which shows the logout reached the
        // server.
        await(() -> !client.getServerTime(session).isSuccess());
        Intent next = nextScreen(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the intent HomeActivity started, to check that it stays
        // open instead of finishing at once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        // The next driver on this phone gets her routes at once, as on a first login.
        TestServers.openHome("+15550002", "boris-pass");
    }

    @Test
    public void theUpdateOfferAppearsOnlyForANewerUnskippedVersion() throws Exception {
        AppUpdateManager store = AppUpdateManagerFactory.create(app);
        // Version 43 is both the skipped version and the one the store offers, so no dialog may
        // appear.
        OrderApp.getPreferences(app).setSkippedVersion(43);
        store.setUpdateAvailable(43);
        ActivityController<HomeActivity> controller = TestServers.openHome("+15550001", "anna-pass");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Version 44 is newer than the skipped 43. After the restart below, it has to be offered.
        store.setUpdateAvailable(44);
        // The update service goes away while Home shows; stopping still releases Home's binding.
        Field field = HomeActivity.class.getDeclaredField("serviceConnection");
        field.setAccessible(true);
        ServiceConnection connection = (ServiceConnection) field.get(controller.get());
        // Simulates the service disconnecting while the activity is still bound.
        connection.onServiceDisconnected(new ComponentName(app, UpdateService.class));
        controller.stop();
        // After stop, the connection is no longer among the application's bound connections, even
        // though it had already been told of a disconnect.
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(connection));
        // Starting again binds anew, which leads to the offer for version 44.
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // The neutral button records the offered version 44 as skipped, replacing 43.
        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(44, OrderApp.getPreferences(app).getSkippedVersion());
    }
}
