/*
 * Exercises the wallet, bank card, withdrawal, wallet password and refuel report screens under
 * Robolectric. Each test begins with start, which seeds one driver and one wallet row, both keyed
 * by PHONE, and logs that driver in. The tests act on activities built with Robolectric and often
 * change the backend's JSON directly through wallet(). They then wait with waitFor until the app's
 * requests reflect the change or the app's toasts and loading dialog show the expected text.
 * offline points the base URL at an unused port to force network failures. rows lays a
 * RecyclerView out and flattens its rows' texts, so asserted indexes count every text view per
 * row.
 */
package com.driver.www.mine;

import static com.driver.www.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.backend.BackendServer;
import com.driver.www.DeviceLocation;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.entity.Status;
import com.driver.www.login.LoginActivity;
import com.driver.www.mine.viewmodel.WalletPasswordViewModel;
import com.driver.www.searchlocation.activity.LocationActivity;
import com.driver.www.util.SharedData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The wallet screens of the mine tab, logged in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Phone of the single driver and wallet row that start seeds.
     */
    private static final String PHONE = "13800000001";
    /**
     * Three card entries that differ in bank and last four digits, which the prompts and rows
     * display.
     */
    private static final String ICBC = "{\"cardholder\":\"张师傅\",\"affiliatedBank\":\"中国工商银行\",\"bankCardNumber\":\"6222020200001234\"}";
    private static final String CMB = "{\"cardholder\":\"张师傅\",\"affiliatedBank\":\"招商银行\",\"bankCardNumber\":\"6214830000005678\"}";
    private static final String BOC = "{\"cardholder\":\"张师傅\",\"affiliatedBank\":\"中国银行\",\"bankCardNumber\":\"6216610000009012\"}";

    /**
     * Backend the current test's start created; wallet() reads its data.
     */
    private Backend backend;

    /** Logs in a driver whose wallet row (without the phone) is given. */
    private JsonObject start(String walletFields) {
        // walletFields is spliced in as JSON members after the phone, so it must be
        // comma-separated members without surrounding braces.
        backend = TestBackend.start(TestBackend.data("{\"drivers\":[{\"id\":\"1001\",\"phone\":\"" + PHONE
                + "\",\"name\":\"张师傅\",\"plateNumber\":\"京A12345\"}],\"wallets\":[{\"phone\":\"" + PHONE + "\"," + walletFields + "}]}"));
        TestBackend.loggedIn(backend, PHONE);
        return wallet();
    }

    private JsonObject wallet() {
        // The backend's live wallet object: tests change it in place and expect the app's next
        // request to see the change.
        return backend.data().getAsJsonArray("wallets").get(0).getAsJsonObject();
    }

    /**
     * Builds a trades member, newest first: for n = 3 the entries are dated the 3rd, 2nd and 1st,
     * each a 10.00 recharge, with a comma after every entry except the last.
     */
    private static String trades(int n) {
        StringBuilder s = new StringBuilder("\"trades\":[");
        for (int i = n; i >= 1; i--) {
            s.append(String.format("{\"billType\":\"recharge\",\"tradeMoney\":\"10.00\",\"billTime\":\"2024-03-%02d 09:00:00\",\"billExplain\":\"运费结算%d\"}%s", i, i, i > 1 ? "," : ""));
        }
        return s.append(']').toString();
    }

    /** Points the screens opened next at a free port nothing serves yet (no network); returns it. */
    private static int offline() throws IOException {
        // Port 0 lets the system choose a free port; the socket closes when the try block ends, so
        // nothing listens and requests fail.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("driver.baseUrl", "http://127.0.0.1:" + free.getLocalPort() + "/lsm/");
            // The port is returned so a test can later start a real server on it and bring the app
            // back online.
            return free.getLocalPort();
        }
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // An explicit intent for the screen, since some screens read extras from their launch
        // intent.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String toast() {
        // Unlike MineSteps.toast, this returns null before any toast, so waits can poll it from
        // the start.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Runs the dialogs' delayed ends (success / failure animations). */
    private static void animationsEnd() {
        // Runs two seconds of main-looper time, long enough for the dialogs' delayed success or
        // failure endings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Waits until the app itself shows the success (the server may hold the change before its
     * answer reaches the main looper), then runs the dialog's delayed end.
     */
    private static void succeeded(String text) {
        // The server may already hold the change before the app's answer arrives, so the app's own
        // message is awaited.
        waitFor(() -> text.equals(loadingText()));
        animationsEnd();
    }

    /** Lays the list out and gives every text of its rows, top to bottom. */
    private static List<String> rows(RecyclerView rv) {
        // Exact 1080×8000 measurements make the list tall enough to lay out every loaded row;
        // without a layout it has no children to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<>();
        // Only laid-out rows are children, which is why the size is set so large.
        for (int i = 0; i < rv.getChildCount(); i++) collect(rv.getChildAt(i), texts);
        return texts;
    }

    /**
     * Depth-first, so each row contributes its texts in view-tree order; every TextView adds one
     * entry, including empty ones.
     */
    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    @Test
    public void walletShowsBalanceAndTradesRefreshesAndLoadsMore() {
        start("\"lastMoney\":\"500.00\"," + trades(12));
        WalletActivity a = open(WalletActivity.class);
        XRecyclerView rv = a.findViewById(R.id.trade_rv);
        // Twelve trades are seeded, but only the first page of ten is shown at first.
        waitFor(() -> text(a, R.id.balance_tv).equals("500.00") && rv.getAdapter().getItemCount() == 10);
        List<String> rows = rows(rv);
        assertEquals("运费结算12", rows.get(0));
        // Each row contributes three texts, and the third is the signed amount; recharges show a
        // leading plus.
        assertEquals("+10.00", rows.get(2));

        // A trade arrives on the server: pulling down reloads the balance and the first page.
        wallet().addProperty("lastMoney", "520.00");
        JsonArray newest = TestBackend.data("{" + trades(13) + "}").getAsJsonArray("trades");
        wallet().add("trades", newest);
        // A pull reloads both the balance and the first page, so the new values appear together.
        rv.refresh();
        waitFor(() -> text(a, R.id.balance_tv).equals("520.00") && rows(rv).get(0).equals("运费结算13"));

        // Scrolled to the end: the next page comes, then nothing more.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        // Thirteen rows with three texts each; index 36 = 12 × 3 is the first text of the 13th
        // row, the oldest trade.
        assertEquals("运费结算1", rows(rv).get(36));
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> "没有更多记录了".equals(toast()));
        // When a page comes back empty, only the toast changes; the item count stays at 13.
        assertEquals(13, rv.getAdapter().getItemCount());
    }

    @Test
    public void rechargeByWechatAndAlipayEndsUnpaid() {
        start("\"lastMoney\":\"500.00\"");
        WalletActivity a = open(WalletActivity.class);
        waitFor(() -> text(a, R.id.balance_tv).equals("500.00"));
        a.findViewById(R.id.wechat_pay_btn).performClick();
        // An empty amount is rejected before any order is made.
        assertEquals("请输入充值金额", toast());

        type(a, R.id.recharge_amount_edit, "100");
        a.findViewById(R.id.wechat_pay_btn).performClick();
        // Both payment attempts still create server orders before they fail on the device.
        waitFor(() -> "请先安装微信".equals(toast()));
        a.findViewById(R.id.alipay_btn).performClick();
        waitFor(() -> "支付失败".equals(toast()));

        JsonArray orders = wallet().getAsJsonArray("orders");
        assertEquals(2, orders.size());
        assertEquals("wechat", orders.get(0).getAsJsonObject().get("channel").getAsString());
        assertEquals("alipay", orders.get(1).getAsJsonObject().get("channel").getAsString());
        // The typed "100" reaches the server as "100.00".
        assertEquals("100.00", orders.get(1).getAsJsonObject().get("totalAmount").getAsString());
        assertFalse(orders.get(1).getAsJsonObject().get("paid").getAsBoolean());
        ((XRecyclerView) a.findViewById(R.id.trade_rv)).refresh();
        // The refresh is awaited so the balance shown has come from the server again and still
        // reads 500.00.
        TestBackend.waitFor(() -> !((XRecyclerView) a.findViewById(R.id.trade_rv)).isRefreshing());
        assertEquals("500.00", text(a, R.id.balance_tv));
        assertEquals("500.00", wallet().get("lastMoney").getAsString());
    }

    @Test
    public void emptyCardListOffersBindingAndReloadsWithTheBoundCard() {
        start("\"lastMoney\":\"0.00\"");
        MyBankCardActivity list = open(MyBankCardActivity.class);
        XRecyclerView rv = list.findViewById(R.id.card_rv);
        // The adapter is set only once the card list has loaded.
        waitFor(() -> rv.getAdapter() != null);
        assertTrue(rows(rv).contains("去绑定银行卡"));
        rv.getChildAt(0).findViewById(R.id.to_bind_card_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        // Binding starts for a result under request code 13, and the list later gets that answer
        // through receiveResult.
        assertEquals(13, asked.requestCode);

        BindBankActivity bind = Robolectric.buildActivity(BindBankActivity.class, asked.intent).setup().get();
        bind.findViewById(R.id.bind_btn).performClick();
        // Empty fields are rejected on the spot, without a request.
        assertEquals("请填写完整的银行卡信息", toast());
        type(bind, R.id.cardholder_edit, "张师傅");
        type(bind, R.id.bank_card_num_edit, "6222020200001234");
        type(bind, R.id.affiliated_bank_edit, "中国工商银行");
        // A ten-digit number fails the phone check; the later retry with PHONE passes.
        type(bind, R.id.bank_mobile_edit, "1380000000");
        bind.findViewById(R.id.bind_btn).performClick();
        waitFor(() -> "手机号码格式不正确".equals(toast()));
        type(bind, R.id.bank_mobile_edit, PHONE);
        bind.findViewById(R.id.bind_btn).performClick();
        // The server has the card before the app shows its success, so the dialog end is awaited
        // afterwards.
        waitFor(() -> wallet().has("cards") && wallet().getAsJsonArray("cards").size() == 1);
        succeeded("绑定成功");
        assertTrue(bind.isFinishing());
        // The bind screen closes with RESULT_OK, which tells the list to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows(rv).contains("中国工商银行"));
        // A bound card is listed with all but its last four digits masked.
        assertTrue(rows(rv).contains("**** **** **** 1234"));
        assertTrue(rows(rv).contains("+ 添加银行卡"));
    }

    @Test
    public void deletingACardAfterThePromptRemovesExactlyThatCard() {
        // Three cards are seeded in this order, so the second row is the one ending in 5678.
        start("\"lastMoney\":\"0.00\",\"cards\":[" + ICBC + "," + CMB + "," + BOC + "]");
        MyBankCardActivity list = open(MyBankCardActivity.class);
        XRecyclerView rv = list.findViewById(R.id.card_rv);
        waitFor(() -> rv.getAdapter() != null && rows(rv).contains("招商银行"));
        rv.getChildAt(1).findViewById(R.id.delete_tv).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt names the card by its last four digits.
        assertEquals("确定删除尾号为5678的银行卡", ((TextView) prompt.findViewById(R.id.dialog_prompt_content)).getText().toString());
        prompt.findViewById(R.id.dialog_prompt_true).performClick();

        waitFor(() -> !rows(rv).contains("招商银行"));
        List<String> shown = rows(rv);
        assertTrue(shown.contains("中国工商银行") && shown.contains("中国银行"));
        // Exactly one card was removed on the server, and the other two remain listed.
        assertEquals(2, wallet().getAsJsonArray("cards").size());
    }

    @Test
    public void cardsFirstLoadedByAPullCanBeDeleted() throws IOException {
        start("\"lastMoney\":\"0.00\",\"cards\":[" + ICBC + "]");
        // The list opens with nowhere to reach, so its first load fails and it has no cards.
        int port = offline();
        MyBankCardActivity list = open(MyBankCardActivity.class);
        waitFor(() -> "加载失败".equals(loadingText()));
        // A server on the same port makes the base URL the list holds reachable again.
        HttpServer online = BackendServer.start(port, backend);
        XRecyclerView rv = list.findViewById(R.id.card_rv);
        // The pull is the list's first successful load; deleting must work on rows that arrived
        // this way.
        rv.refresh();
        waitFor(() -> rv.getAdapter() != null && rows(rv).contains("中国工商银行"));
        rv.getChildAt(0).findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_true).performClick();
        waitFor(() -> wallet().getAsJsonArray("cards").size() == 0);
        // Stops the extra server so the port is released after the test.
        online.stop(0);
    }

    @Test
    public void anExpiredTokenLogsOut() {
        start("\"lastMoney\":\"0.00\"");
        backend.signIn(PHONE); // a login elsewhere replaces this phone's token
        open(MyBankCardActivity.class);
        // An expired session shows this message; the dialog's delayed end then clears the token
        // and opens the login screen.
        waitFor(() -> "账号过期，请重新登录".equals(loadingText()));
        animationsEnd();
        assertTrue(SharedData.getInstance().getString("driver_token").isEmpty());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void walletPasswordIsSetWithSixDigitsThenChanged() throws IOException {
        start("\"lastMoney\":\"0.00\"");
        // The working base URL is kept so it can be restored after the forced failure.
        String live = System.getProperty("driver.baseUrl");
        offline();
        open(SetWalletPassWordActivity.class);
        // A failed first load must not stop a later screen from working once the URL is valid
        // again.
        waitFor(() -> "加载失败".equals(loadingText()));
        System.setProperty("driver.baseUrl", live);
        SetWalletPassWordActivity a = open(SetWalletPassWordActivity.class);
        // The activity's own ViewModel, whose check for an existing password must succeed before
        // the prompt text is final.
        WalletPasswordViewModel vm = ViewModelProviders.of(a).get(WalletPasswordViewModel.class);
        waitFor(() -> vm.isHaveBindWalletPwLd().getValue().status == Status.SUCCESS);
        // No password is stored yet, so the screen asks to set one.
        assertEquals("设置六位提现密码", text(a, R.id.prompt_tv));
        type(a, R.id.pswView, "123");
        a.findViewById(R.id.confirm_btn).performClick();
        // Fewer than six digits are rejected without a request.
        assertEquals("请输入六位密码", toast());
        type(a, R.id.pswView, "123456");
        a.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> wallet().has("operationPassword"));
        assertEquals("123456", wallet().get("operationPassword").getAsString());
        succeeded("密码设置成功");
        assertTrue(a.isFinishing());

        SetWalletPassWordActivity again = open(SetWalletPassWordActivity.class);
        // With a password stored, a new screen switches to the change prompt.
        waitFor(() -> text(again, R.id.prompt_tv).equals("修改提现密码"));
        type(again, R.id.pswView, "654321");
        again.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> wallet().get("operationPassword").getAsString().equals("654321"));
    }

    /** Opens the password dialog of the withdraw screen, enters pw and confirms. */
    private static void enterPassword(WithdrawActivity w, String pw) {
        // The first idle lets the password dialog fragment attach so its view exists; the second
        // lets the confirm tap's work run.
        w.findViewById(R.id.withdraw_btn).performClick();
        TestBackend.idle();
        DialogFragment dialog = (DialogFragment) w.getSupportFragmentManager().findFragmentByTag("BaseDialogFragment");
        ((EditText) dialog.getView().findViewById(R.id.pswView)).setText(pw);
        dialog.getView().findViewById(R.id.confirm_pw_btn).performClick();
        TestBackend.idle();
    }

    @Test
    public void withdrawToAChosenCardTakesTheAmountOff() {
        // Balance 500.00, the password 123456 and two cards; the first card is selected when the
        // screen opens.
        start("\"lastMoney\":\"500.00\",\"operationPassword\":\"123456\",\"cards\":[" + ICBC + "," + CMB + "]");
        WalletActivity wallet = open(WalletActivity.class);
        waitFor(() -> text(wallet, R.id.balance_tv).equals("500.00"));
        wallet.findViewById(R.id.withdraw_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(wallet).getNextStartedActivityForResult();
        // Built from the intent the wallet started, so its result can be sent back to the wallet
        // below.
        WithdrawActivity w = Robolectric.buildActivity(WithdrawActivity.class, asked.intent).setup().get();
        // All the screen asked for on opening has answered (card list, password check) before the pick.
        waitFor(() -> text(w, R.id.bank_card_info_tv).equals("中国工商银行(1234)")
                && w.getViewModel().isHaveBindWalletPwLd().getValue().status == Status.SUCCESS);

        w.findViewById(R.id.bank_card_info_tv).performClick();
        TestBackend.idle();
        DialogFragment cards = (DialogFragment) w.getSupportFragmentManager().findFragmentByTag("BaseDialogFragment");
        ListView lv = cards.getView().findViewById(R.id.card_lv);
        // Position 1 selects the second card, the one ending in 5678.
        lv.performItemClick(null, 1, 1);
        TestBackend.idle();
        assertEquals("招商银行(5678)", text(w, R.id.bank_card_info_tv));

        w.findViewById(R.id.withdraw_btn).performClick();
        assertEquals("请输入提现金额", toast());
        type(w, R.id.withdraw_account_edit, "0");
        w.findViewById(R.id.withdraw_btn).performClick();
        // A zero amount is rejected before the password dialog opens.
        assertEquals("提现金额不能为0", toast());

        type(w, R.id.withdraw_account_edit, "600");
        enterPassword(w, "123456");
        // 600 is more than the 500.00 balance, so the server refuses.
        waitFor(() -> "余额不足".equals(toast()));
        type(w, R.id.withdraw_account_edit, "100");
        enterPassword(w, "111111");
        waitFor(() -> "提现密码错误".equals(toast()));
        // Neither refusal changed the balance.
        assertEquals("500.00", wallet().get("lastMoney").getAsString());

        enterPassword(w, "123456");
        // 500.00 − 100 leaves 400.00 on the server.
        waitFor(() -> wallet().get("lastMoney").getAsString().equals("400.00"));
        succeeded("提现成功");
        assertTrue(w.isFinishing());
        // The withdraw screen's own result code is passed back, so the wallet reloads as it would
        // on a real return.
        shadowOf(wallet).receiveResult(asked.intent, shadowOf(w).getResultCode(), null);
        XRecyclerView rv = wallet.findViewById(R.id.trade_rv);
        waitFor(() -> text(wallet, R.id.balance_tv).equals("400.00") && rv.getAdapter().getItemCount() == 1);
        assertEquals("提现到招商银行(5678)", rows(rv).get(0));
        // The withdrawal row names the chosen card and shows the amount with a minus sign as its
        // third text.
        assertEquals("-100.00", rows(rv).get(2));
    }

    @Test
    public void withdrawWithoutAWalletPasswordSendsToSetIt() {
        // No operationPassword is seeded, so the withdraw screen redirects as soon as it opens.
        start("\"lastMoney\":\"500.00\",\"cards\":[" + ICBC + "]");
        WithdrawActivity w = open(WithdrawActivity.class);
        waitFor(() -> "请先设置提现密码".equals(toast()));
        assertEquals(SetWalletPassWordActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refuelReportWithFiguresPhotoAndPlaceReachesTheServer() throws Exception {
        start("\"lastMoney\":\"0.00\"");
        SharedData.getInstance().set("_driver_name", "张师傅");
        SharedData.getInstance().set("plate_number", "京A12345");
        // Camera and storage for the receipt photo, and both location permissions for the place
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        RefuelUploadActivity a = open(RefuelUploadActivity.class);
        a.findViewById(R.id.submit_btn).performClick();
        // All six figures are checked before the place and the photo.
        assertEquals("请填写完整的加油数据", toast());
        int[] edits = {R.id.report_unit_price_edit, R.id.report_volume_edit, R.id.report_amount_edit,
                R.id.actual_unit_price_edit, R.id.actual_volume_edit, R.id.actual_amount_edit};
        // Reported and actual price, volume and amount, in the same order as the fields above.
        String[] figures = {"7.50", "40", "300", "7.20", "40", "288"};
        for (int i = 0; i < 6; i++) type(a, edits[i], figures[i]);
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals("请先选择位置", toast());

        // The place: the picker offers the device's fix.
        DeviceLocation.set(39.9, 116.4, "北京市", "北京市", "朝阳区");
        // The idle below lets the picker request start before it is read.
        a.findViewById(R.id.location_tv).performClick();
        TestBackend.idle();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class, picker.intent).setup().get();
        TestBackend.idle();
        ((ListView) location.findViewById(R.id.location_lv)).performItemClick(null, 0, 0);
        // The picker's own result code and intent are passed back, carrying the chosen place.
        shadowOf(a).receiveResult(picker.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        String place = text(a, R.id.location_tv);
        // The chosen place text includes the district set for the device.
        assertTrue(place.contains("朝阳区"));

        // The photo: picked from the album.
        a.findViewById(R.id.add_pic_iv).performClick();
        TestBackend.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_album_tv).performClick();
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        // A 400×300 receipt photo written to the cache directory as JPEG.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        a.findViewById(R.id.submit_btn).performClick();
        // Right after the album answer the upload has not finished, so submitting is refused.
        assertEquals("请上传一张加油小票照片", toast());
        waitFor(() -> "上传成功".equals(loadingText()));

        a.findViewById(R.id.submit_btn).performClick();
        // The report is stored on the wallet row once the server accepts it.
        waitFor(() -> wallet().has("refuelReports"));
        JsonObject report = wallet().getAsJsonArray("refuelReports").get(0).getAsJsonObject();
        assertEquals("288", report.get("actualAmount").getAsString());
        assertEquals("7.50", report.get("reportUnitPrice").getAsString());
        // Latitude and longitude are sent joined by a comma, in that order.
        assertEquals("39.9,116.4", report.get("reportinglatlonLocation").getAsString());
        assertEquals(place, report.get("reportingLocation").getAsString());
        assertEquals("京A12345", report.get("licensePlateNumber").getAsString());
        // The attachment names a stored upload, and its bytes are not empty.
        assertTrue(backend.upload(report.get("photoAttachment").getAsString()).length > 0);
        succeeded("上报成功");
        assertTrue(a.isFinishing());
    }

    /**
     * Null while no dialog has been shown or when the latest dialog has no loading message view,
     * so waits can poll it safely.
     */
    private static String loadingText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.loading_message_tv);
        return t == null ? null : t.getText().toString();
    }
}
