/*
 * Drives LoginSource's account calls and HttpService's upload against a Backend that TestBackend
 * starts afresh before each test, seeded with one registered driver. SMS codes are read back from
 * the backend, so each code-based call first requests a code for a phone and a purpose and then
 * spends it. Results are taken synchronously with blockingFirst. A code of "1000" marks success,
 * and refusals carry the server's msg.
 */
package com.driver.www.login.repo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.driver.backend.Backend;
import com.driver.www.TestBackend;
import com.driver.www.base.HttpService;
import com.driver.www.entity.Resource;
import com.driver.www.login.entity.ImageBean;
import com.driver.www.login.entity.UserInfoBean;
import com.driver.www.mine.repo.MineSource;
import com.driver.www.webtool.IConverterFactory;
import com.driver.www.webtool.RetrofitManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** The account jobs and the upload, through LoginSource and HttpService as RetrofitManager joins them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginSourceTest {
    /**
     * DRIVER is seeded as registered, with password driver123 and id 1001. NEW stays unregistered
     * until registerWithSmsCode registers it, which is why the send-code calls treat the two
     * phones differently.
     */
    private static final String DRIVER = "13800000001", NEW = "13900000002", IMEI = "860000000000001";
    private Backend backend;
    private LoginSource source;

    @Before
    public void start() {
        // A new Backend is started for every test, so a token, a reset password or a spent code
        // from one test does not carry into the next.
        backend = TestBackend.start(TestBackend.data("{drivers:[{id:'1001',phone:'" + DRIVER + "',password:'driver123',name:'张师傅'}]}"));
        source = new LoginSource(service());
    }

    private static HttpService service() {
        // This is the app's own RetrofitManager singleton, so these calls go through the client
        // and converters the app uses.
        return RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class);
    }

    private String smsCode(String phone, String type) {
        // The send is asserted to succeed before the code is read back, so a refused send fails
        // here instead of yielding no code. The lookup uses both phone and purpose, because a code
        // only works for the purpose it was sent for.
        assertEquals("1000", source.getSecurityCode(phone, IMEI, type).blockingFirst().code);
        return backend.lastSmsCode(phone, type);
    }

    @Test
    public void registerWithSmsCode() {
        String code = smsCode(NEW, "LSM_APP_REGIST");
        Resource<UserInfoBean> r = source.register(NEW, IMEI, code, "newpass123").blockingFirst();
        assertEquals("1000", r.code);
        assertEquals(NEW, r.data.getPhone());
        // The returned id and token must equal what the backend stored for the new phone, so the
        // registration answer already carries a usable login.
        assertEquals(backend.driverByPhone(NEW).id, r.data.getDirverId());
        assertEquals(backend.driverByPhone(NEW).token, r.data.getToken());
        // Logging in with the password given at registration proves that it was stored.
        assertEquals("1000", source.passwordLogin(NEW, IMEI, "newpass123").blockingFirst().code);
    }

    @Test
    public void passwordLoginIssuesNewToken() {
        Resource<UserInfoBean> first = source.passwordLogin(DRIVER, IMEI, "driver123").blockingFirst();
        assertEquals("1001", first.data.getDirverId());
        assertEquals("张师傅", first.data.getDirverName());
        Resource<UserInfoBean> second = source.passwordLogin(DRIVER, IMEI, "driver123").blockingFirst();
        // Each login issues a fresh token and the backend's stored token follows the latest one.
        // The second token must therefore differ from the first and match the stored one.
        assertNotEquals(first.data.getToken(), second.data.getToken());
        assertEquals(backend.driverById("1001").token, second.data.getToken());
    }

    @Test
    public void codeLogin() {
        Resource<UserInfoBean> r = source.securityCodeLogin(DRIVER, IMEI, smsCode(DRIVER, "LSM_APP_LOGIN")).blockingFirst();
        assertEquals("1000", r.code);
        assertEquals(backend.driverById("1001").token, r.data.getToken());
    }

    @Test
    public void resetPasswordThenLogIn() {
        String code = smsCode(DRIVER, "LSM_APP_FORGETPSW");
        assertEquals("1000", source.resetPassword(DRIVER, IMEI, code, "another456").blockingFirst().code);
        // Right after the reset, the old password is refused with the same message as any wrong
        // password.
        assertEquals("密码错误", source.passwordLogin(DRIVER, IMEI, "driver123").blockingFirst().msg);
        assertEquals("1000", source.passwordLogin(DRIVER, IMEI, "another456").blockingFirst().code);
    }

    @Test
    public void refusalsCarryTheServersMessage() {
        Resource<UserInfoBean> wrongPassword = source.passwordLogin(DRIVER, IMEI, "wrongpass1").blockingFirst();
        assertEquals("9999", wrongPassword.code);
        assertEquals("密码错误", wrongPassword.msg);

        String code = smsCode(DRIVER, "LSM_APP_LOGIN");
        // Any value other than the real code will do here. With a real code of 123456 the guess is
        // 000000, and only when the real code is 000000 itself does it switch to 111111.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误或已失效", source.securityCodeLogin(DRIVER, IMEI, wrong).blockingFirst().msg);
        assertEquals("1000", source.securityCodeLogin(DRIVER, IMEI, code).blockingFirst().code);
        // The same correct code is refused on its second use, so one successful login spends a
        // code.
        assertEquals("验证码错误或已失效", source.securityCodeLogin(DRIVER, IMEI, code).blockingFirst().msg);

        assertEquals("该手机号已注册", source.getSecurityCode(DRIVER, IMEI, "LSM_APP_REGIST").blockingFirst().msg);
        assertEquals("该手机号未注册", source.getSecurityCode(NEW, IMEI, "LSM_APP_LOGIN").blockingFirst().msg);
        // A code is good only for the purpose it was sent for.
        String forLogin = smsCode(DRIVER, "LSM_APP_LOGIN");
        assertEquals("验证码错误或已失效", source.resetPassword(DRIVER, IMEI, forLogin, "another456").blockingFirst().msg);
    }

    @Test
    public void passwordsGoInTheBodyNotTheAddress() {
        List<Request> sent = new ArrayList<>();
        // A separate Retrofit on the same base address, with an interceptor that records every
        // request, so the test can inspect each request exactly as it was sent.
        HttpService service = new Retrofit.Builder().baseUrl(System.getProperty("driver.baseUrl"))
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    sent.add(chain.request());
                    return chain.proceed(chain.request());
                }).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new IConverterFactory(new Gson()))
                .build().create(HttpService.class);
        assertEquals("1000", new LoginSource(service).passwordLogin(DRIVER, IMEI, "driver123").blockingFirst().code);
        // The wallet call that follows runs as a logged-in driver.
        TestBackend.loggedIn(backend, DRIVER);
        assertEquals("1000", new MineSource(service).setWalletPassword("123456").blockingFirst().code);
        // Exactly these two calls were sent. Neither carries a query string, so both passwords
        // travel as form fields.
        assertEquals(2, sent.size());
        for (Request r : sent) {
            assertNull(r.url().query());
            assertTrue(r.body() instanceof FormBody);
        }
    }

    @Test
    public void uploadAnswersTheStoredFile() {
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Resource<ImageBean> r = service().uploadImage(RequestBody.create(MediaType.parse("image/jpeg"), photo)).blockingFirst();
        assertEquals("1000", r.code);
        // The returned url is the key the backend stored the upload under. Reading it back byte
        // for byte shows the body arrived unchanged.
        assertArrayEquals(photo, backend.upload(r.data.getUrl()));
    }
}
