/*
 * Checks HomeActivity's navigation drawer. Each entry must open its screen as a fragment inside
 * the fragment container, and back must remove it. A setting chosen on a screen must show as the
 * entry's summary, and help must open a view intent and log an analytics event. The tracker switch
 * must go through the location permission flow before WiaTagServiceImpl starts. setUp starts the
 * local ApiServer, grants notifications, opens Home logged in and opens the drawer without
 * animation. open and back idle the main looper after each action, because fragment transactions
 * commit asynchronously.
 */
package com.jalberix.ordermanagement.ui.drawer;

import static com.jalberix.ordermanagement.TestServers.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.tracker.WiaTagServiceImpl;
import com.jalberix.ordermanagement.ui.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import a6.StringIds;
import a6.ViewIds;
import app.ui.sound.SoundSettingsFragment;
import screens.PreferencesFragment;
import screens.SupportFragment;
import screens.TrackingFragment;
import screens.UnitSettingsFragment;
import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    private ApiServer server;
    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServers.startApi(app);
        // Notifications were allowed before, so Home asks for nothing while the menu does.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // openHome logs in and returns the Home controller, whose activity is kept for every test.
        home = TestServers.openHome("+15550001", "anna-pass").get();
        // The drawer as the driver leaves it open (Robolectric draws no frames to animate it).
        ((DrawerLayout) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0)).openDrawer(GravityCompat.START, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps a drawer entry and returns the screen it opened. */
    private Fragment open(int entry, Class<?> screen) {
        home.findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Screens are found by a tag equal to their class's full name, so this relies on Home
        // adding each screen under that tag.
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(screen.getName());
        assertNotNull(screen.getSimpleName(), fragment);
        // The screen's root view must sit directly inside the fragment container, not inside some
        // other host view.
        assertEquals(ViewIds.fragmentContainer, ((View) fragment.requireView().getParent()).getId());
        return fragment;
    }

    private void back(Class<?> screen) {
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, no fragment with the screen's tag may remain, so screens do not pile up in
        // the manager.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(screen.getName()));
    }

    @Test
    public void eachEntryOpensItsScreenAndBackClosesIt() {
        Object[][] entries = {{ViewIds.devicesItem, SoundSettingsFragment.class}, {ViewIds.supportItem, SupportFragment.class},
                {ViewIds.trackingItem, TrackingFragment.class}, {ViewIds.unitSettingsItem, UnitSettingsFragment.class},
                {ViewIds.preferencesItem, PreferencesFragment.class}};
        // Each screen is closed before the next entry is tapped, so the drawer is never covered by
        // an earlier screen.
        for (Object[] entry : entries) {
            open((Integer) entry[0], (Class<?>) entry[1]);
            back((Class<?>) entry[1]);
        }
        home.findViewById(ViewIds.helpItem).performClick();
        Intent help;
        // Skips activities started earlier, such as at login and Home's startup, until the first
        // ACTION_VIEW intent; if none was started, help ends up null and the assertion below
        // throws.
        do {
            help = shadowOf(home).getNextStartedActivity();
        } while (help != null && !Intent.ACTION_VIEW.equals(help.getAction()));
        // The help page is the configured server URL with "help" appended.
        assertEquals(OrderApp.getPreferences(app).getServerUrl() + "help", help.getDataString());
        // The analytics event names the action.
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.contains("name=Sidebar") && l.msg.contains("Click=Help")));
    }

    @Test
    public void aSettingChangedOnItsScreenShowsInTheDrawer() {
        View sound = open(ViewIds.devicesItem, SoundSettingsFragment.class).requireView();
        sound.findViewWithTag("chime").performClick();
        // The drawer is checked only after the screen is closed, so its summary must already be
        // updated when back returns.
        back(SoundSettingsFragment.class);
        assertNotNull(findText(home.findViewById(ViewIds.devicesItem), home.getString(StringIds.ringtone_chime)));

        open(ViewIds.preferencesItem, PreferencesFragment.class).requireView().findViewById(12 + 1).performClick();
        back(PreferencesFragment.class);
        assertNotNull(findText(home.findViewById(ViewIds.preferencesItem), "OpenStreetMap"));

        open(ViewIds.unitSettingsItem, UnitSettingsFragment.class).requireView().findViewById(3 + 1).performClick();
        back(UnitSettingsFragment.class);
        assertNotNull(findText(home.findViewById(ViewIds.unitSettingsItem), home.getString(StringIds.image_quality_low)));
    }

    /**
     * Each call consumes the queue it reads, so a later call sees only services started after the
     * previous one.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void theTrackerSwitchAsksForLocationThenStartsTheTracker() {
        // Discards services started during setUp, so only starts caused by the switch are counted.
        startedServices();
        home.findViewById(ViewIds.switchView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the rationale dialog only requests the permission; the tracker must not start
        // before the result comes back.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(startedServices().contains(WiaTagServiceImpl.class.getName()));

        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Only fine location is requested at this step.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Robolectric does not answer permission requests, so the grant is applied in the shadow
        // and the result callback is invoked by hand with the recorded request code.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedServices().contains(WiaTagServiceImpl.class.getName()));
        // Besides the service start, the started state is persisted in the preferences.
        assertTrue(OrderApp.getPreferences(app).isWiatagStarted());
    }
}
