/*
 * Runs the app's launch under Robolectric against a local HTTP backend. It builds the backend from
 * sample data unless a base URL is already set, and publishes the address through the
 * driver.baseUrl property that RetrofitManager reads. It then launches the manifest's launcher
 * activity, waits for images, prints an outline of the visible views and any showing dialog, and
 * saves a PNG. The finally block stops a server it started on every path, including failures.
 */
package com.driver.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.backend.BackendServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start of the app, as a run (not a test; the normal test run leaves it out): the backend
 * stand-in with its sample data (unless -Ddriver.baseUrl points at one already running), then the
 * launcher activity that the package manager names, as a phone would start it. Prints what the
 * screen holds and saves a picture of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Marked as a test so that the Robolectric runner starts it; it asserts nothing beyond finding
     * and loading the launcher activity.
     */
    @Test
    public void start() throws IOException {
        HttpServer server = null;
        if (System.getProperty("driver.baseUrl") == null) {
            String json = new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), StandardCharsets.UTF_8);
            Backend backend = new Backend(new Gson().fromJson(json, JsonObject.class));
            backend.loadPhotos(Paths.get("stubs/backend/photo"));
            // Port 0 lets the system choose a free port; the actual port is read back from the
            // server address.
            server = BackendServer.start(0, backend);
            // Set before any activity exists, this property sends every later creat call to this
            // server.
            System.setProperty("driver.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/lsm/");
        }
        System.out.println("backend stand-in: " + System.getProperty("driver.baseUrl"));
        try {
            // Restricting the query to the app's package keeps other packages' launcher activities
            // out of the result.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            if (found.isEmpty()) {
                throw new AssertionError("the manifest names no launcher activity");
            }
            // When several launchers match, the first one found is used.
            String name = found.get(0).activityInfo.name;
            launch.setClassName(RuntimeEnvironment.getApplication(), name);
            // setup takes the activity through create, start, resume and visible, so its views are
            // laid out before they are inspected.
            Activity activity = Robolectric.buildActivity(loadActivity(name), launch).setup().get();
            View screen = activity.getWindow().getDecorView();
            waitForImages(screen);

            System.out.println("screen: " + name);
            List<String> lines = new ArrayList<>();
            describe(screen, lines, "  ");
            // Only the most recent dialog is checked, and only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                lines.add("  dialog:");
                describe(dialog.getWindow().getDecorView(), lines, "    ");
            }
            for (String line : lines) {
                System.out.println(line);
            }
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture of the screen: " + png.getAbsolutePath());
        } finally {
            if (server != null) {
                server.stop(0);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(String name) {
        try {
            // The cast is unchecked; the name comes from an activity entry in the manifest.
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("launcher activity " + name + " is not built", e);
        }
    }

    /** Images are decoded off the main thread (Glide): give them up to five seconds. */
    private static void waitForImages(View screen) {
        // The deadline is five seconds of wall time; the loop body runs at least once even when
        // the deadline has already passed.
        long end = System.currentTimeMillis() + 5000;
        do {
            // Idling the main looper runs the callbacks posted to it, such as an image loader
            // setting a drawable.
            shadowOf(Looper.getMainLooper()).idle();
            if (!missingImage(screen)) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the run continues with whatever images are
                // present.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private static boolean missingImage(View v) {
        // Hidden views and their children never count as missing, so hidden placeholders do not
        // hold up the wait.
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof ImageView) {
            // An ImageView with no drawable yet counts as missing; a single such view anywhere
            // keeps the whole screen waiting.
            return ((ImageView) v).getDrawable() == null;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (missingImage(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** One line for each shown text, picture and pager (with its page). */
    private static void describe(View v, List<String> lines, String indent) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                lines.add(indent + "text: " + text);
            }
        } else if (v instanceof ImageView) {
            ImageView image = (ImageView) v;
            if (image.getDrawable() != null) {
                lines.add(indent + "picture " + v.getWidth() + "x" + v.getHeight() + " px");
            }
        } else if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            ViewPager pager = (ViewPager) v;
            // The page number is 1-based: current item 0 of 3 prints "page 1 of 3".
            lines.add(indent + "pager: page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View child = g.getChildAt(i);
                // A pager holds its neighbouring pages too: only the one on screen is described.
                if (v instanceof ViewPager && (child.getRight() <= v.getScrollX() || child.getLeft() >= v.getScrollX() + v.getWidth())) {
                    continue;
                }
                describe(child, lines, indent);
            }
        }
    }

    private static Bitmap draw(View screen) {
        // A screen that was never laid out has zero size; 720x1280 is the configured 360x640 dp at
        // xhdpi, a factor of 2.
        int width = screen.getWidth() > 0 ? screen.getWidth() : 720;
        int height = screen.getHeight() > 0 ? screen.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }
}
