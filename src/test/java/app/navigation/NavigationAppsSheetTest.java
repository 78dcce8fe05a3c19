/*
 * Tests the chooser sheet that lists apps for navigating to a point. Setup logs in, clears the
 * activities the home screen started, and registers three map apps for the point's geo intent plus
 * one browser for its panorama link. Each open shows the sheet, idles the looper and reads its
 * rows. A choice must start the chosen app with the geo uri, close the sheet and raise that app's
 * place in later lists.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.ui.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.R;
import stubs.api.ApiServer;

/** The chooser of navigation apps, as the home screen shows it for a point. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAppsSheetTest {
    /**
     * The tag the home screen shows the sheet under; a null lookup after a choice means the sheet
     * closed.
     */
    private static final String TAG = "NavigationAppsChooserFragment";
    private ApiServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestServers.startApi(RuntimeEnvironment.getApplication());
        home = TestServers.openHome("+15550001", "anna-pass").get();
        // Drops what the home screen started before (its notification permission request).
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        // Must match the intent the chooser builds: showNavigationAppsChooser(59.4401, 24.7612,
        // 15) yields this geo uri, as the started intent's data confirms later.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:59.4401,24.7612?z=15"));
        for (String name : new String[]{"Atlas", "Beacon", "Compass"}) {
            packages.addResolveInfoForIntent(geo, app("com.example." + name.toLowerCase(), name));
        }
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=59.4401,24.7612")),
                app("com.example.browser", "Browser"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ResolveInfo app(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // The activity name gives the component asserted later, such as
        // com.example.compass/com.example.compass.MapActivity.
        info.activityInfo.name = packageName + ".MapActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // A non-localized label lets the chooser show the label without loading resources.
        info.nonLocalizedLabel = label;
        return info;
    }

    /** Opens the chooser for the first seed order's point and returns its rows. */
    private List<View> open() {
        home.showNavigationAppsChooser(59.4401, 24.7612, 15);
        // Idling commits the sheet's transaction and lays out the list, so its child rows exist.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag(TAG).requireView().findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.app_label)).getText().toString();
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (View row : open()) {
            labels.add(label(row));
        }
        ((NavigationAppsSheet) home.getSupportFragmentManager().findFragmentByTag(TAG)).dismiss();
        // Idled after the dismiss so the next open finds only the new sheet under the tag.
        shadowOf(Looper.getMainLooper()).idle();
        return labels;
    }

    private void choose(String name) {
        for (View row : open()) {
            if (label(row).equals(name)) {
                row.performClick();
            }
        }
        // Lets the click's activity start and the dismissal finish before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheAppsForTheGeoPointMostChosenFirstAndAChoiceStartsTheAppAndIsCounted() {
        // Equal counts keep the labels' order; the street-view link's handlers are "Street View".
        assertEquals(Arrays.asList("Atlas", "Beacon", "Compass", "Street View"), labels());

        choose("Compass");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("com.example.compass/com.example.compass.MapActivity", started.getComponent().flattenToString());
        assertEquals("geo:59.4401,24.7612?z=15", started.getDataString());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(TAG));

        choose("Beacon");
        choose("Beacon");
        // Counts are now Beacon 2, Compass 1, and 0 for both Atlas and the panorama entry, whose
        // tie keeps their first order.
        assertEquals(Arrays.asList("Beacon", "Compass", "Atlas", "Street View"), labels());
    }
}
