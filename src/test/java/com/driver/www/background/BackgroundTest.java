/*
 * Robolectric tests of app parts that run with no screen in front, each starting a test backend
 * with one driver. Location positions come from DeviceLocation through the shadowed client and are
 * checked on the backend's track, on the application's broadcast holder and, for failures, in the
 * XLog files that xlog reads. The push tests use the push client's registration id and a posted
 * notification. The crash test calls the default uncaught-exception handler directly and reads the
 * file it writes.
 */
package com.driver.www.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.driver.backend.Backend;
import com.driver.backend.BackgroundCodes;
import com.driver.backend.Driver;
import com.driver.www.DeviceLocation;
import com.driver.www.MyApplication;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.activity.MainTabActivity;
import com.driver.www.locationservice.LocationService;
import com.driver.www.login.LoginActivity;
import com.driver.www.util.SharedData;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** What runs with no screen in front: location upload, push, WeChat registration, the crash file. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private static final String PHONE = "13800000001";
    /**
     * Robolectric gives each test a fresh application, so granted permissions and recorded intents
     * do not carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * One driver whose phone and password the login test types in, and no waybills.
     */
    private Backend backend() {
        return TestBackend.start(TestBackend.data(
                "{\"drivers\":[{\"id\":\"D1\",\"phone\":\"" + PHONE + "\",\"password\":\"abc12345\"}]}"));
    }

    @Test
    public void mainScreenStartsLocationServiceWhoseFixesReachTheStandIn() throws Exception {
        Backend backend = backend();
        Driver driver = TestBackend.loggedIn(backend, PHONE);
        // Set before the activity starts, so the first position the service receives carries these
        // coordinates.
        DeviceLocation.set(30.59, 114.30, "湖北省", "武汉市", "江汉区");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric records the service start but does not run the service, so the test builds
        // LocationService itself from the recorded intent.
        Robolectric.buildActivity(MainTabActivity.class).setup();

        Intent started = shadowOf(app).getNextStartedService();
        // Resolving through the package manager checks that the manifest declares the service, not
        // just that the intent names it.
        assertEquals(LocationService.class.getName(),
                app.getPackageManager().resolveService(started, 0).serviceInfo.name);
        LocationService service = Robolectric.buildService(LocationService.class, started).create()
                .startCommand(0, 1).get();
        // The service has to enter the foreground while it handles its start command.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The upload happens off the main thread, so the test polls until the track holds exactly
        // one point.
        TestBackend.waitFor(() -> BackgroundCodes.track(backend, driver.id).size() == 1);
        JsonObject point = BackgroundCodes.track(backend, driver.id).get(0);
        assertEquals(30.59, point.get("latitude").getAsDouble(), 1e-9);
        assertEquals(114.30, point.get("longitude").getAsDouble(), 1e-9);
        assertEquals("gaode", point.get("locationType").getAsString());
        // The application's broadcast holder gets the same position, so its last location has the
        // longitude set above.
        TestBackend.waitFor(() -> MyApplication.getlocationChangeBoardcase().getLastLocation() != null);
        assertEquals(114.30, MyApplication.getlocationChangeBoardcase().getLastLocation().getLongitude(), 1e-9);

        // A failed fix is logged with its code (XLog.json indents the JSON), and nothing is sent.
        DeviceLocation.fail(AMapLocation.ERROR_CODE_FAILURE_CONNECTION);
        DeviceLocation.deliver();
        // Polls the log because it is written in the background; once the code appears, the track
        // must still hold only the earlier point.
        TestBackend.waitFor(() -> xlog().contains("\"locationFail\": " + AMapLocation.ERROR_CODE_FAILURE_CONNECTION));
        assertEquals(1, BackgroundCodes.track(backend, driver.id).size());

        // Destroying the service must also leave the foreground state.
        service.onDestroy();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void pushRegistrationIdIsStoredAndSentWithTheNextLogin() {
        Backend backend = backend();
        // The push client registers in the background when the app starts, and the app copies the
        // id into SharedData under regId.
        TestBackend.waitFor(() -> MiPushClient.getRegId(app) != null);
        String regId = MiPushClient.getRegId(app);
        assertEquals(regId, SharedData.getInstance().getString("regId"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the screen to password login, so the phone and password fields below are the
        // ones the login uses.
        login.findViewById(R.id.password_login_re).performClick();
        ((EditText) login.findViewById(R.id.phone_num_edit)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password_input_edit)).setText("abc12345");
        login.findViewById(R.id.login_btn).performClick();
        // Passes once the backend has stored the same id on the driver, which shows login sends
        // it.
        TestBackend.waitFor(() -> regId.equals(backend.driverByPhone(PHONE).regId));
    }

    @Test
    public void clickedNoticeOpensMainScreenOnWaybillTab() throws Exception {
        TestBackend.loggedIn(backend(), PHONE);
        MiPushMessage message = new MiPushMessage();
        message.setMessageId("m1");
        message.setTitle("新运单");
        message.setDescription("您有一条新的运单");
        // The message is handed to the app as if it had arrived, and the app must post exactly one
        // system notification for it.
        MiPushClient.notify(app, message);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());

        // Firing the notification's PendingIntent records the activity it starts; the test then
        // builds MainTabActivity from that intent, so its extras decide the tab.
        shown.get(0).contentIntent.send();
        TestBackend.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), opened.getComponent().getClassName());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, opened).setup().get();
        // Index 1 is the waybill tab, the second of the five.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void weChatRefreshBroadcastMakesAppRegisterRegisterTheApp() {
        // Clearing the log first means only a registration attempt caused by this broadcast can
        // match.
        ShadowLog.clear();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        TestBackend.idle();
        // WeChat is not installed here, so the SDK refuses the registration it was asked for.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("register app failed")));
    }

    @Test
    public void uncaughtExceptionLeavesCrashFileWithStackTrace() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The handler the app installed is called directly, so the test thread keeps running, and
        // the file has to exist as soon as the call returns.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("运单状态错误", new RuntimeException("根因")));

        // The folder is under external storage, which is why the storage state is set to mounted
        // and write permission granted first.
        File[] files = new File(Environment.getExternalStorageDirectory(), "XingKa/com.driver.www/crash").listFiles();
        assertNotNull(files);
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Both the exception and its cause appear, so the whole chain is written, not only the top
        // message.
        assertTrue(text.contains("java.lang.IllegalStateException: 运单状态错误"));
        assertTrue(text.contains("java.lang.RuntimeException: 根因"));
    }

    /** What XLog has written to its log folder so far. */
    private static String xlog() {
        try {
            // The log folder path is in a private static field of MyApplication, read by
            // reflection so the test looks where the app writes.
            Field folder = MyApplication.class.getDeclaredField("X_LOG_FILE");
            folder.setAccessible(true);
            File[] files = new File((String) folder.get(null)).listFiles();
            StringBuilder text = new StringBuilder();
            // listFiles returns null when the folder does not exist yet, and that is treated as no
            // log text.
            if (files != null) {
                for (File f : files) {
                    text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
            return text.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
