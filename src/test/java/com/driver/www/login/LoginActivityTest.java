/*
 * Exercises the login screen on Robolectric against a test backend seeded with one driver. It
 * covers tab switching and the password eye, validation toasts, the refused phone-state path, the
 * SMS countdown and code login, password login, the avatar in the mine tab and a wrong password.
 * The static helpers here, which read toasts, type text, wait for the next started screen and
 * check that the stored session matches the backend, are shared with AccountScreensTest. start()
 * gives each test a fresh backend and login screen, and resetRx restores the RxJava scheduler hook
 * the countdown test replaces.
 */
package com.driver.www.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.backend.Driver;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.activity.MainTabActivity;
import com.driver.www.util.SharedData;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The login screen as a user works it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Matches the seeded driver, whose password is driver123.
     */
    private static final String PHONE = "13800000001";
    private Backend backend;
    private LoginActivity login;

    @Before
    public void start() {
        backend = TestBackend.start(TestBackend.data("{drivers:[{id:'1001',phone:'" + PHONE + "',password:'driver123',name:'张师傅'}]}"));
        // Built with phone state not yet granted; tests that need it call grantPhoneState, and
        // refusedPhoneStateLeadsToSettings relies on it being absent.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void resetRx() {
        // Undoes the computation-scheduler hook so the test clock cannot leak into later tests.
        RxJavaPlugins.reset();
    }

    static void grantPhoneState() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    static String toast() {
        // Reads the custom toast view's text; assumes a toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString();
    }

    static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Clicks directly, unlike the home tests' tap, so there is no clickability check and no
        // idling afterwards.
        login.findViewById(id).performClick();
    }

    /** The screen the activity opens next, once its result dialog has had its time. */
    static Intent nextScreen(Activity screen) {
        TestBackend.waitFor(() -> {
            // Each poll moves the main looper 100 ms so a result dialog's delayed handler can
            // start the next screen; peek only checks, and the get after the wait consumes the
            // intent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        return shadowOf(screen).getNextStartedActivity();
    }

    static void opensMain(Activity screen) {
        assertEquals(MainTabActivity.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    /** The session the screen stored is the stand-in's live one for this phone. */
    static boolean loggedIn(Backend backend, String phone) {
        // True only when the driver exists, has a token, and the shared store holds that token,
        // the driver's id and the phone; it stays false while login is in flight, so callers poll
        // it with waitFor.
        Driver d = backend.driverByPhone(phone);
        return d != null && d.token != null && d.token.equals(SharedData.getInstance().getString("driver_token"))
                && d.id.equals(SharedData.getInstance().getString("driver_id"))
                && phone.equals(SharedData.getInstance().getString("user_phone"));
    }

    /** Logs PHONE in on the password tab. */
    private void passwordLogin(String password) {
        grantPhoneState();
        click(R.id.password_login_re);
        type(login.getWindow().getDecorView(), R.id.phone_num_edit, PHONE);
        type(login.getWindow().getDecorView(), R.id.password_input_edit, password);
        click(R.id.login_btn);
    }

    @Test
    public void tabsSwitchInputsAndEyeShowsPassword() {
        click(R.id.password_login_re);
        // On the password tab the code input row is gone, the password row is visible, and the
        // selected flag has moved between the two tab labels.
        assertEquals(View.GONE, login.findViewById(R.id.code_input_re).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.password_input_re).getVisibility());
        assertTrue(login.findViewById(R.id.password_login_tv).isSelected());
        assertFalse(login.findViewById(R.id.code_login_tv).isSelected());

        EditText password = login.findViewById(R.id.password_input_edit);
        ImageView eye = login.findViewById(R.id.show_or_hide_iv);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Each tap toggles the transformation and swaps the eye icon; the drawable's source
        // resource id shows which icon is displayed.
        click(R.id.show_or_hide_re);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.mipmap.show_password, shadowOf(eye.getDrawable()).getCreatedFromResId());
        click(R.id.show_or_hide_re);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.mipmap.hide_password_icon, shadowOf(eye.getDrawable()).getCreatedFromResId());

        click(R.id.code_login_re);
        assertEquals(View.VISIBLE, login.findViewById(R.id.code_input_re).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.password_input_re).getVisibility());
    }

    @Test
    public void invalidInputShowsToasts() {
        // Validation runs in order: empty phone, then the 7-digit 1380000 rejected as invalid,
        // then the missing code on the SMS tab; on the password tab, a missing password, then the
        // 5-character short outside the 8-20 range.
        grantPhoneState();
        View screen = login.getWindow().getDecorView();
        click(R.id.login_btn);
        assertEquals("请输入手机号码", toast());
        type(screen, R.id.phone_num_edit, "1380000");
        click(R.id.login_btn);
        assertEquals("请输入有效的手机号码", toast());
        type(screen, R.id.phone_num_edit, PHONE);
        click(R.id.login_btn);
        assertEquals("请输入验证码", toast());
        click(R.id.password_login_re);
        click(R.id.login_btn);
        assertEquals("请输入密码", toast());
        type(screen, R.id.password_input_edit, "short");
        click(R.id.login_btn);
        assertEquals("密码长度8-20位", toast());
    }

    @Test
    public void refusedPhoneStateLeadsToSettings() {
        // Phone state is never granted here, so the code button shows the permission prompt;
        // confirming it opens this app's settings details page, and the backend records no login
        // code.
        click(R.id.get_code_tv);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请读取手机IMEI权限", ((TextView) dialog.findViewById(R.id.dialog_prompt_content)).getText().toString());
        dialog.findViewById(R.id.dialog_prompt_true).performClick();
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.driver.www", settings.getData().toString());
        assertTrue(backend.lastSmsCode(PHONE, "LSM_APP_LOGIN") == null);
    }

    @Test
    public void smsCodeCountsDownThenCodeLogin() {
        TestScheduler clock = new TestScheduler();
        // Routing the computation scheduler to a TestScheduler lets the test move the countdown's
        // time by hand.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        grantPhoneState();
        // A login screen opened later (after a reset or a logout) starts on the SMS tab, whatever tab the last one showed.
        click(R.id.password_login_re);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View screen = login.getWindow().getDecorView();
        TextView getCode = login.findViewById(R.id.get_code_tv);
        type(screen, R.id.phone_num_edit, PHONE);
        click(R.id.get_code_tv);
        // triggerActions runs the work already due on the test clock; the wait ends when the first
        // tick shows 60 seconds left.
        TestBackend.waitFor(() -> {
            clock.triggerActions();
            return getCode.getText().toString().equals("重行获取(60)");
        });
        assertFalse(getCode.isClickable());
        // 59 seconds later the label shows 1; one more second ends the countdown and restores the
        // original text and clickability, 60 seconds in all.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        TestBackend.idle();
        assertEquals("重行获取(1)", getCode.getText().toString());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        TestBackend.idle();
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The SMS login code is read from the backend by phone and login template.
        type(screen, R.id.security_code_edit, backend.lastSmsCode(PHONE, "LSM_APP_LOGIN"));
        click(R.id.login_btn);
        TestBackend.waitFor(() -> loggedIn(backend, PHONE));
        opensMain(login);
    }

    @Test
    public void passwordLoginStoresSessionAndOpensMain() {
        passwordLogin("driver123");
        TestBackend.waitFor(() -> loggedIn(backend, PHONE));
        // Besides the session, the seeded driver's name is stored under _driver_name.
        assertEquals("张师傅", SharedData.getInstance().getString("_driver_name"));
        opensMain(login);
    }

    @Test
    public void theAvatarTheServerHoldsShowsInTheMineTab() {
        backend.driverByPhone(PHONE).headPortrait = "sample/head.jpg";
        passwordLogin("driver123");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, nextScreen(login)).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        // Tab 4 is the mine tab; once its avatar has a drawable, the stored avatar URL is the
        // driver.baseUrl property plus photo/ plus the backend's path, giving
        // photo/sample/head.jpg after the base.
        ImageView avatar = main.findViewById(R.id.avatar_iv);
        TestBackend.waitFor(() -> avatar.getDrawable() != null);
        assertEquals(System.getProperty("driver.baseUrl") + "photo/sample/head.jpg", SharedData.getInstance().getString("avatar"));
    }

    @Test
    public void wrongPasswordShowsTheMessage() {
        passwordLogin("wrongpass1");
        // The wait passes once the error toast shows; one more second of idling gives any delayed
        // navigation time to happen, and none may.
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("密码错误"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
