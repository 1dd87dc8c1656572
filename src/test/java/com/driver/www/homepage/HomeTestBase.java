/*
 * Shared setup and user-like helpers for the home tab tests. open() starts a test backend holding
 * the given waybills plus a two-entry exception-type dictionary, logs the driver in, fixes the
 * device location and builds the main screen, then waits until the home tab shows one of its two
 * layouts. The remaining helpers read the home fragment's views, tap only clickable views and then
 * idle pending work, inspect the backend's waybill records, and hand results between screens.
 * startedForResult only peeks at a request so that returnResult can take the same one later.
 */
package com.driver.www.homepage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.www.DeviceLocation;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.activity.MainTabActivity;
import com.driver.www.adapter.MainTabAdapter;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The home tab's tests: a stand-in holding the test's waybills, the driver logged in, the main screen open. */
abstract class HomeTestBase {
    /**
     * Every waybill built here carries this phone, matching the driver open() logs in.
     */
    static final String PHONE = "13800000001";
    /**
     * Also expected back as the reportingPosition an exception report sends.
     */
    static final double LAT = 39.91, LNG = 116.45;
    Backend backend;
    MainTabActivity main;

    /** A waybill of the driver with this number and status, starting in Beijing and going to Tianjin. */
    static String waybill(String no, String status) {
        // Built by plain concatenation, so number and status go in unescaped and must not contain
        // quotes.
        return "{\"waybill\":\"" + no + "\",\"orderCode\":\"DD" + no + "\",\"waybillStatus\":\"" + status + "\",\"dirverPhone\":\"" + PHONE
                + "\",\"projectName\":\"百货配送\",\"plateNumber\":\"京A12345\",\"shippingProvince\":\"北京市\",\"shippingCity\":\"朝阳区\","
                + "\"shippingAddress\":\"建国路88号\",\"arrivalProvinces\":\"天津市\",\"arrivalCity\":\"滨海新区\",\"consigneeAddress\":\"港城大道1号\","
                + "\"departureTime\":\"2024-03-02 08:00\",\"arrivalTime\":\"2024-03-03 18:00\",\"createTime\":\"2024-03-01\",\"customer\":\"华北商贸\"}";
    }

    void open(String... waybills) {
        // The two exception types keep this order, so in the type picker index 1 maps to
        // typeNumber 2.
        backend = TestBackend.start(TestBackend.data("{\"dictionary\":{\"exceptionType\":[{\"typeName\":\"车辆故障\",\"typeNumber\":\"1\"},"
                + "{\"typeName\":\"货物破损\",\"typeNumber\":\"2\"}]},\"waybills\":[" + String.join(",", waybills) + "]}"));
        // Backend, session, permission and location are all in place before the activity is built,
        // since setup() runs its creation and the first home load then meets them.
        TestBackend.loggedIn(backend, PHONE);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        DeviceLocation.set(LAT, LNG, "北京市", "北京市", "朝阳区");
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Either layout being visible marks the home tab's first load as finished, whether or not
        // it found orders.
        TestBackend.waitFor(() -> shown(R.id.have_order_layout) || shown(R.id.no_order_layout));
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    HomePageFragment home() {
        // Item 0 of the pager's adapter is taken as the home fragment; the cast fails if another
        // tab sits there.
        return (HomePageFragment) ((MainTabAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
    }

    <T extends View> T v(int id) {
        // Looks only within the home fragment's view, so ids on other tabs or in dialogs are not
        // found here.
        return home().getView().findViewById(id);
    }

    boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /** A user's tap: only on a view the screen has made tappable. */
    static void tap(View view) {
        // Asserting clickability keeps tests from pressing a view a user could not; idle()
        // afterwards runs the work the click posted.
        assertTrue(view.isClickable());
        view.performClick();
        TestBackend.idle();
    }

    void tap(int id) {
        tap(v(id));
    }

    /** The stand-in's state of a waybill. */
    JsonObject server(String no) {
        // Linear scan of the backend's live data; an unknown number fails the test with that
        // number as the message.
        for (com.google.gson.JsonElement e : backend.data().getAsJsonArray("waybills")) {
            if (no.equals(e.getAsJsonObject().get("waybill").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError(no);
    }

    String status(String no) {
        return server(no).get("waybillStatus").getAsString();
    }

    static String toast() {
        // Reads the text from the app's custom toast layout; it assumes a toast was shown, else
        // getLatestToast gives null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString();
    }

    /** Lets the result dialogs run out their time. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits until the screen has closed itself (after its result dialog ran out). */
    static void waitClosed(Activity screen) {
        TestBackend.waitFor(() -> {
            // Each poll first advances the main looper by 2 seconds so the result dialog's delayed
            // dismissal can fire.
            later();
            return screen.isFinishing();
        });
    }

    /** The screen the activity started for a result, built as Android would. */
    static <A extends Activity> A startedForResult(Activity from, Class<A> type) {
        // Peeking leaves the request queued for returnResult; the assertion checks the requested
        // component is the expected class.
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertTrue(started != null && type.getName().equals(started.intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands a finished screen's result back to the one that started it. */
    static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        // Consumes the request that startedForResult peeked at and delivers the finished screen's
        // result code and intent.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        TestBackend.idle();
    }

    /** A small JPEG photo, as the camera or the album would give. */
    static File photo() throws IOException {
        // Same cache file on every call, so a later photo overwrites an earlier one; 16x16 pixels
        // compressed at quality 90.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static Intent picked(File file) {
        // The file URI becomes the data of the result intent, as an album pick would return it.
        return new Intent().setData(android.net.Uri.fromFile(file));
    }
}
