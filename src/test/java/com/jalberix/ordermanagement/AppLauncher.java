/*
 * Boots the app from its launch intent under Robolectric with native graphics, answers
 * UpdateService binding itself, then replays the steps from the app.steps property one at a time.
 * After each step settle() runs the main looper and waits in real time, switching to any activity
 * the current one starts. At the end the current screen is drawn to screen.png and its visible
 * view tree written to views.txt under app.out, target/app by default. find() and findByText()
 * resolve a step's target by id number, id name or shown text.
 */
package com.jalberix.ordermanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Starts the app as Android does (manifest, Application, launcher activity), with Robolectric as
 * its host; not part of the test run (the pom excludes it). See the README:
 * <pre>mvn -q test -Dtest=AppLauncher -Dapp.steps="Skip;emailInput=+15550001;passwordInput=anna-pass;confirmInput=http://127.0.0.1:8080/;submitButton"</pre>
 * Each step types text into a view (id=text), presses Back (back) or taps a view (an id name or
 * number, or the view's text or content description; a view that takes no taps passes the tap to
 * its nearest ancestor that does); a started activity is followed. Then DIR/screen.png and
 * DIR/views.txt show the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        File outDir = new File(System.getProperty("app.out", "target/app"));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The host's part: a bound service answers with its binder, as Android would.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(pkg, UpdateService.class.getName()), service.onBind(null));
        // The package manager's launch intent names the launcher activity, and start() builds that
        // class by name.
        Activity activity = start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        // An unset app.steps gives one blank step, which is skipped, so the app is only shown as
        // launched.
        for (String step : System.getProperty("app.steps", "").split(";")) {
            if (step.isBlank()) continue;
            int eq = step.indexOf('=');
            // The word back presses Back rather than searching for a view with that name or text.
            if (step.trim().equals("back")) {
                activity.onBackPressed();
            } else if (eq < 0) {
                // Without '=' a step is a tap on the found view or, if that view is not clickable,
                // on its nearest clickable ancestor, climbing at most to the window root. With '='
                // the text after the first '=' is set, untrimmed, on the view named before it.
                View view = find(activity, step.trim());
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
            } else {
                ((TextView) find(activity, step.substring(0, eq).trim())).setText(step.substring(eq + 1));
            }
            // After every step the app gets time to react, and an activity it started becomes the
            // current one.
            activity = settle(activity);
        }
        View root = activity.getWindow().getDecorView();
        // Draws a final frame; the root fetched above is used for the view dump.
        Bitmap bitmap = draw(activity);
        outDir.mkdirs();
        try (OutputStream png = new FileOutputStream(new File(outDir, "screen.png"));
             PrintWriter views = new PrintWriter(new File(outDir, "views.txt"), StandardCharsets.UTF_8)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            dump(root, activity.getResources(), 0, views);
        }
        System.out.println("[app] " + activity.getClass().getName() + " shown in " + outDir.getAbsolutePath());
    }

    private static Activity start(Intent intent) throws Exception {
        // The component's class is loaded by name and must be an Activity; setup() takes it
        // through create, start, resume and making it visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the app's background requests and posted work run (up to 3 s) and follows an activity it starts. */
    private static Activity settle(Activity activity) throws Exception {
        // 30 rounds of 100 ms simulated time plus 100 ms real sleep give background threads about
        // 3 s to answer.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only intents with an explicit component are followed; the new activity gets a full
            // settle of its own, so a chain of launches is followed to its end.
            if (next != null && next.getComponent() != null) return settle(start(next));
            Thread.sleep(100);
        }
        return activity;
    }

    /** Draws the screen as a device does each frame, so what moves as it is drawn (the drawer) moves on. */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static View find(Activity activity, String name) {
        Resources res = activity.getResources();
        // A name made only of digits is the id itself; otherwise the id is looked up by name in
        // the app's package, and 0 (not found) falls back to a search by text.
        int id = name.matches("\\d+") ? Integer.parseInt(name) : res.getIdentifier(name, "id", activity.getPackageName());
        View view = id != 0 ? activity.findViewById(id) : findByText(activity.getWindow().getDecorView(), name);
        if (view == null) throw new AssertionError("no view " + name);
        return view;
    }

    private static View findByText(View view, String text) {
        // A view matches by its text when it is a TextView, or by its content description.
        boolean named = view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(view.getContentDescription()));
        // Matches that are not shown are passed over; the search is depth first, so the first
        // shown match in child order wins.
        if (named && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void dump(View v, Resources res, int depth, PrintWriter w) {
        // A view that is invisible or gone is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry fall back to the number.
                line.append(" id=").append(res.getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" id=").append(v.getId());
            }
        }
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        // Bounds are left and top within the parent, then width x height.
        line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        w.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), res, depth + 1, w);
        }
    }
}
