/*
 * Walks the register and reset-password screens against a test backend seeded with one driver,
 * reusing LoginActivityTest's helpers. Each test types a phone, asks for a code, waits for the
 * sent message, reads the code the backend recorded under that phone and template name, and
 * completes the form. Registration is checked to reject mismatched passwords before it logs in.
 * The reset is checked by logging in with the new password on a fresh login screen built from the
 * intent the reset screen started.
 */
package com.driver.www.login;

import static com.driver.www.login.LoginActivityTest.grantPhoneState;
import static com.driver.www.login.LoginActivityTest.loggedIn;
import static com.driver.www.login.LoginActivityTest.nextScreen;
import static com.driver.www.login.LoginActivityTest.opensMain;
import static com.driver.www.login.LoginActivityTest.toast;
import static com.driver.www.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.www.R;
import com.driver.www.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Register and reset the password on their screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * DRIVER exists in the seeded data; NEW does not, so NEW is the phone that gets registered.
     */
    private static final String DRIVER = "13800000001", NEW = "13900000002";
    private Backend backend;

    @Before
    public void start() {
        // Phone state is granted up front, as both tests request a code.
        backend = TestBackend.start(TestBackend.data("{drivers:[{id:'1001',phone:'" + DRIVER + "',password:'driver123'}]}"));
        grantPhoneState();
    }

    /** Waits until the screen itself says the code was sent: its answer can no longer end a later result early. */
    private static void codeSent() {
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && "验证码已发送".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.loading_message_tv)).getText().toString()));
    }

    @Test
    public void registerChecksBothPasswordsAndOpensMain() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View screen = register.getWindow().getDecorView();
        type(screen, R.id.num_edit, NEW);
        register.findViewById(R.id.send_code_tv).performClick();
        codeSent();
        // The code is read from the backend, keyed by phone and the register template, so the test
        // never has to guess it.
        type(screen, R.id.code_edit, backend.lastSmsCode(NEW, "LSM_APP_REGIST"));
        type(screen, R.id.password_edit, "newpass123");
        // newpass124 differs from newpass123 by one character, so register must stop with the
        // mismatch toast.
        type(screen, R.id.confirm_password_edit, "newpass124");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("请确认两次密码输入是否一致", toast());

        type(screen, R.id.confirm_password_edit, "newpass123");
        register.findViewById(R.id.register_btn).performClick();
        // Success is judged by the stored session matching the backend's live token, id and phone,
        // then by main opening.
        TestBackend.waitFor(() -> loggedIn(backend, NEW));
        opensMain(register);
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        View screen = forget.getWindow().getDecorView();
        type(screen, R.id.phonenum_edit, DRIVER);
        forget.findViewById(R.id.get_code_tv).performClick();
        codeSent();
        type(screen, R.id.code_edit, backend.lastSmsCode(DRIVER, "LSM_APP_FORGETPSW"));
        type(screen, R.id.password_edit, "another456");
        type(screen, R.id.confirm_password_edit, "another456");
        forget.findViewById(R.id.done_btn).performClick();
        // The reset screen's next screen must be login; building it from that exact intent keeps
        // whatever extras it carries.
        Intent toLogin = nextScreen(forget);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        View loginScreen = login.getWindow().getDecorView();
        // The password tab is chosen first, since a newly opened login screen starts on the SMS
        // tab.
        login.findViewById(R.id.password_login_re).performClick();
        type(loginScreen, R.id.phone_num_edit, DRIVER);
        type(loginScreen, R.id.password_input_edit, "another456");
        login.findViewById(R.id.login_btn).performClick();
        TestBackend.waitFor(() -> loggedIn(backend, DRIVER));
        opensMain(login);
    }
}
