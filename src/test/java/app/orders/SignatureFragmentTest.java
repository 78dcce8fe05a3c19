/*
 * Opens the signature screen the way an order detail does: a plain activity calls launchForResult,
 * and the intent it records builds the BaseFragmentActivity. The tests ink the view with synthetic
 * touches and watch the save button's visibility follow whether anything is drawn. They then save
 * and read the file whose path comes back in the result intent. The second test tears the screen
 * down while the save is still in progress.
 */
package app.orders;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalberix.ordermanagement.R;
import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.ui.BaseFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import stubs.api.ApiServer;

/** The signature screen, hosted in BaseFragmentActivity as the order detail starts it. */
@RunWith(RobolectricTestRunner.class)
public class SignatureFragmentTest {
    private ApiServer server;

    /** The host binds UpdateService, which polls the API for the logged-in driver. */
    @Before
    public void setUp() throws Exception {
        server = TestServers.startApi(RuntimeEnvironment.getApplication());
        TestServers.login("+15550001", "anna-pass");
        TestServers.provideUpdateService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void stroke(View ink) {
        // One stroke made of down, move and up at three points; every event carries time 0, so
        // only the coordinates shape the line.
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 50, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 140, 30, 0));
    }

    private static ActivityController<BaseFragmentActivity> open() {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // The client name, a flag and a sensor-portrait orientation go in as arguments with
        // request code 2; the intent is then taken from the caller's record of activities started
        // for a result.
        BaseFragmentActivity.launchForResult(detail, SignatureFragment.class,
                SignatureFragment.createArguments("Mila Stone", true, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT), 2);
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup();
    }

    @Test
    public void aDrawnSignatureIsSavedAsAPngWhosePathIsTheResult() throws Exception {
        BaseFragmentActivity screen = open().get();
        assertEquals("Mila Stone", ((TextView) screen.findViewById(R.id.client_name)).getText().toString());

        View ink = screen.findViewById(R.id.ink_view);
        View save = screen.findViewById(R.id.save_button);
        // Save stays invisible until something is drawn, and clear hides it again.
        assertEquals(View.INVISIBLE, save.getVisibility());
        stroke(ink);
        assertEquals(View.VISIBLE, save.getVisibility());
        screen.findViewById(R.id.clear_button).performClick();
        assertEquals(View.INVISIBLE, save.getVisibility());
        stroke(ink);

        save.performClick();
        // A save ends with the screen finishing, so await waits for that before the result is
        // read.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File file = new File(SignatureFragment.getSignaturePath(shadowOf(screen).getResultIntent()));
        // The name starts with mwl_om_sign_ and digits and ends in .png, and the first four bytes
        // must be the PNG signature.
        assertTrue(file.getName(), file.getName().matches("mwl_om_sign_\\d+\\..*\\.png"));
        try (InputStream in = new FileInputStream(file)) {
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, in.readNBytes(4));
        }
    }

    @Test
    public void leavingWhileTheSignatureIsSavedEndsQuietly() throws Exception {
        ActivityController<BaseFragmentActivity> screen = open();
        stroke(screen.get().findViewById(R.id.ink_view));
        screen.get().findViewById(R.id.save_button).performClick();
        // The screen is torn down right after save is pressed, so the save completes with no
        // screen left; the test passes if 2 s of wall-clock time go by without an exception.
        screen.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end);
    }
}
