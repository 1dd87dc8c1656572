/*
 * Drives the fifth tab of the main screen under Robolectric against a seeded test backend. Every
 * test first calls mineTab, which seeds one driver, logs in with a chosen phone, presets the
 * stored name, plate and avatar path, opens MainTabActivity and selects the tab. The tests then
 * tap views through MineSteps and assert toasts, started intents and SharedData values. mineTab
 * also sets the fields backend and screen, which later steps read, so it must run before anything
 * else in a test. Network answers reach the main looper later, so results are awaited with
 * TestBackend.waitFor rather than asserted at once.
 */
package com.driver.www.mine;

import static com.driver.www.mine.MineSteps.tap;
import static com.driver.www.mine.MineSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.backend.Driver;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.activity.MainTabActivity;
import com.driver.www.activity.WebActivity;
import com.driver.www.homepage.ContractActivity;
import com.driver.www.login.LoginActivity;
import com.driver.www.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab of the main screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Backend started by the last mineTab call; the avatar test reads the uploaded head portrait
     * from it.
     */
    private Backend backend;
    /**
     * Kept so albumAfterRecreate can pause, save and rebuild this same activity.
     */
    private ActivityController<MainTabActivity> screen;

    /** Logged in (13800000001 is 张师傅 of 京A12345 on the server), the main screen on its mine tab. */
    private MainTabActivity mineTab(String phone, String storedName, String storedPlate) throws Exception {
        // Seeds a single driver row; the phone passed to loggedIn decides whether the session
        // belongs to that row.
        backend = TestBackend.start(TestBackend.data(
                "{\"drivers\": [{\"id\": \"1001\", \"phone\": \"13800000001\", \"name\": \"张师傅\", \"plateNumber\": \"京A12345\"}]}"));
        TestBackend.loggedIn(backend, phone);
        // The tab shows these local values before the server answers, so a test can set them apart
        // from the server's row to see which source is on screen.
        SharedData.getInstance().set("_driver_name", storedName);
        SharedData.getInstance().set("plate_number", storedPlate);
        // A freshly written JPEG path, so the avatar view has a local picture to show before any
        // upload.
        SharedData.getInstance().set("avatar", MineSteps.jpeg().getPath());
        // Granted before setup, so the activity is created with the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = screen.get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        // Lets the tab switch and anything it posted run before the caller asserts.
        TestBackend.idle();
        return main;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(MainTabActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredProfileAndLoadsDriverInfo() throws Exception {
        // The stored name differs from the server's and the stored plate is empty, so the test can
        // watch the local name appear first and the server's values then overwrite storage.
        MainTabActivity main = mineTab("13800000001", "老张", "");
        assertEquals("老张", text(main, R.id.user_name_tv));
        assertEquals("13800000001", text(main, R.id.user_phone_tv));
        TestBackend.waitFor(() -> ((ImageView) main.findViewById(R.id.avatar_iv)).getDrawable() != null);
        // The plate only changes once the driver info has arrived, so after this wait the stored
        // name has been replaced as well.
        TestBackend.waitFor(() -> "京A12345".equals(SharedData.getInstance().getString("plate_number")));
        assertEquals("张师傅", SharedData.getInstance().getString("_driver_name"));
    }

    @Test
    public void avatarAsksForCameraThenUploadsThePhoto() throws Exception {
        MainTabActivity main = mineTab("13800000001", "张师傅", "京A12345");
        ImageView avatar = main.findViewById(R.id.avatar_iv);
        // No camera permission is granted yet, so the tap opens the permission prompt instead of
        // the photo chooser.
        tap(avatar);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("使用拍照功能，请开启拍照和读取手机储存权限", ((TextView) ask.findViewById(R.id.dialog_prompt_content)).getText().toString());
        tap(ask.findViewById(R.id.dialog_prompt_true));
        // Confirming the prompt sends the user to this app's system settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        MineSteps.grantCamera();
        TestBackend.waitFor(() -> avatar.getDrawable() != null);
        // Reference to the local picture, compared by identity at the end to prove a new drawable
        // replaced it.
        Drawable stored = avatar.getDrawable();
        // The stored avatar turns into an http URL only after the server has answered the upload.
        MineSteps.photo(main, avatar, () -> SharedData.getInstance().getString("avatar").startsWith("http"));
        Driver driver = backend.driverByPhone("13800000001");
        assertNotNull(backend.upload(driver.headPortrait));
        // The stored URL is the base URL, then "photo/", then the name the server saved as the
        // driver's head portrait.
        assertEquals(System.getProperty("driver.baseUrl") + "photo/" + driver.headPortrait, SharedData.getInstance().getString("avatar"));
        TestBackend.waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable() != stored);
    }

    @Test
    public void avatarPhotoBackAfterRecreationIsDroppedAndAFailedUploadIsShown() throws Exception {
        mineTab("13800000001", "张师傅", "京A12345");
        MineSteps.grantCamera();
        // The album answer is delivered to the rebuilt activity, not to the one that asked for it.
        MainTabActivity again = MineSteps.albumAfterRecreate(screen, R.id.avatar_iv);
        // The server goes away (starting another stand-in stops the one the app talks to).
        TestBackend.start(TestBackend.data("{}"));
        // Counting first means the wait matches only a toast shown after this point, not an older
        // one with the same text.
        int toasts = ShadowToast.shownToastCount();
        MineSteps.photo(again, again.findViewById(R.id.avatar_iv), () -> ShadowToast.shownToastCount() > toasts && "网络连接失败".equals(toast()));
        // A failed upload must still close its loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refuelNeedsNameAndPlate() throws Exception {
        // Empty stored name and plate, so both profile checks fire in order.
        MainTabActivity main = mineTab("13800000009", "", "");
        tap(main.findViewById(R.id.refuel_upload_re));
        // The name is checked before the plate: with both empty, only the name message is shown.
        assertEquals("请先完善个人资料", toast());
        SharedData.getInstance().set("_driver_name", "张师傅");
        tap(main.findViewById(R.id.refuel_upload_re));
        assertEquals("请先完善车辆信息", toast());
        SharedData.getInstance().set("plate_number", "京A12345");
        tap(main.findViewById(R.id.refuel_upload_re));
        // With both stored values present, the tap opens the refuel report screen instead of
        // showing a toast.
        assertEquals(RefuelUploadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contractShopAndLogout() throws Exception {
        MainTabActivity main = mineTab("13800000001", "张师傅", "京A12345");
        tap(main.findViewById(R.id.contract_re));
        assertEquals(ContractActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(main.findViewById(R.id.shop_re));
        Intent shop = shadowOf(main).getNextStartedActivity();
        // The shop row only starts an intent; building WebActivity from it shows the title and the
        // page it loads.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shop).setup().get();
        assertEquals("在线商城", ((TextView) web.findViewById(R.id.topbar_title)).getText().toString());
        assertEquals("http://203.0.113.10/SellSystem/", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        tap(main.findViewById(R.id.setting_re));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tap(setting.findViewById(R.id.logout_re));
        // Logging out must finish both the settings screen and the main screen beneath it.
        assertTrue(setting.isFinishing() && main.isFinishing());
        // The login screen is started from the application context, so it is read from the
        // application's shadow rather than an activity's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout leaves the token and phone as empty strings rather than removing them.
        assertEquals("", SharedData.getInstance().getString("driver_token"));
        assertEquals("", SharedData.getInstance().getString("user_phone"));
    }
}
