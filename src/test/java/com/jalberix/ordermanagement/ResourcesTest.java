/*
 * Checks that the ids the code reads from StringIds and DrawableIds resolve to the same resources
 * as the generated R, and that the manifest's launcher opens the login screen. The test runs on a
 * plain Application, so none of the app's startup code runs first.
 */
package com.jalberix.ordermanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import a6.DrawableIds;
import a6.StringIds;

/** The manifest and the resource table that aapt builds, as the app reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void numbersThatTheCodeUsesNameTheirResources() {
        assertEquals(context.getString(R.string.notification_title), context.getString(StringIds.notificationTitle));
        assertEquals(context.getString(R.string.notification_text), context.getString(StringIds.notificationText));
        // Drawables have no text to compare, so their entry names are checked, and the large icon
        // is loaded to show it decodes.
        assertEquals("notification_small_icon", context.getResources().getResourceEntryName(DrawableIds.notificationSmallIcon));
        assertEquals("notification_large_icon", context.getResources().getResourceEntryName(DrawableIds.notificationLargeIcon));
        assertNotNull(context.getDrawable(DrawableIds.notificationLargeIcon));
        // app.R is the same table
        assertEquals(R.string.app_name, app.R.string.app_name);
    }

    @Test
    public void launcherIsTheLoginScreen() {
        // The launch intent is looked up by this package name, so the manifest's application id
        // must match it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.example.ordertracker");
        assertEquals("com.jalberix.ordermanagement.ui.LoginActivity", launch.getComponent().getClassName());
    }
}
