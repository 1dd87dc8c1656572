/*
 * Robolectric tests of the home tab on MainTabActivity, built on the helpers inherited from
 * HomeTestBase for opening the screen, reaching views, tapping, and reading or editing the
 * waybills held by the backend. Each test changes backend state or taps the card, then waits with
 * TestBackend.waitFor for the screen to catch up, because replies arrive on other threads. The
 * icon, colour and icons helpers read the four step icons back as mipmap resource ids and the step
 * labels as text colours.
 */
package com.driver.www.homepage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.activity.MainTabActivity;
import com.driver.www.login.LoginActivity;
import com.driver.www.waybill.NoUnitOrderDetailActivity;
import com.driver.www.waybill.OrderDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home tab: the current waybill's card, its steps, location, hand-over, pending tasks, detail, expiry. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends HomeTestBase {

    /**
     * getCreatedFromResId gives the resource the drawable was loaded from, so icons are compared
     * as R.mipmap ids instead of as bitmaps.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    private int colour(int id) {
        return ((TextView) v(id)).getCurrentTextColor();
    }

    /** The four step icons, as their mipmap ids. */
    private int[] icons() {
        return new int[]{icon(R.id.show_up_iv), icon(R.id.depart_iv), icon(R.id.arrive_iv), icon(R.id.complete_iv)};
    }

    @Test
    public void cardShowsTheCurrentWaybillEmptyWithoutOnePullReloads() {
        // The waybill belongs to another phone, so this driver has none and only the empty layout
        // shows.
        open(waybill("YD1", "运输中").replace(PHONE, "13900000009"));
        assertTrue(shown(R.id.no_order_layout));
        assertFalse(shown(R.id.have_order_layout));
        assertFalse(shown(R.id.on_unit_btn));

        server("YD1").addProperty("dirverPhone", PHONE); // the dispatcher gives the waybill to this driver
        ((SmartRefreshLayout) v(R.id.refreshLayout)).autoRefresh();
        TestBackend.waitFor(() -> shown(R.id.have_order_layout));
        assertFalse(shown(R.id.no_order_layout));
        assertEquals("YD1", text(R.id.waybill_num_tv));
        assertEquals("DDYD1", text(R.id.order_num_tv));
        assertEquals("百货配送", text(R.id.product_type_tv));
        assertEquals("京A12345", text(R.id.license_num_tv));
        assertEquals("北京市朝阳区", text(R.id.start_place_tv));
        assertEquals("天津市滨海新区", text(R.id.end_place_tv));
        assertEquals("建国路88号", text(R.id.boxing_place_tv));
        assertEquals("港城大道1号", text(R.id.unboxing_place_tv));
        assertEquals("2024-03-02 08:00", text(R.id.start_time_tv));
        assertEquals("2024-03-03 18:00", text(R.id.end_time_tv));
        // Status 运输中 shows the first two steps finished, arrival in progress and completion
        // disabled.
        assertArrayEquals(new int[]{R.mipmap.show_up_finish, R.mipmap.depart_finish, R.mipmap.arrive_in_progress, R.mipmap.complete_disable}, icons());
    }

    @Test
    public void setImageColorFollowsTheStepRules() {
        open(waybill("YD1", "等待处理"));
        int blue = RuntimeEnvironment.getApplication().getColor(R.color.tab_blue);
        int gray = RuntimeEnvironment.getApplication().getColor(R.color.tab_gray);
        // Each row holds a status, the four expected icons, then how many leading labels are blue;
        // for example, 装运 with 2 makes the show-up and depart labels blue and the other two gray.
        Object[][] rules = {
                {"等待处理", R.mipmap.show_up_disable, R.mipmap.depart_in_progress, R.mipmap.arrive_disable, R.mipmap.complete_disable, 0},
                {"等待装运", R.mipmap.show_up_in_progress, R.mipmap.depart_in_progress, R.mipmap.arrive_disable, R.mipmap.complete_disable, 2},
                {"装运", R.mipmap.show_up_finish, R.mipmap.depart_in_progress, R.mipmap.arrive_disable, R.mipmap.complete_disable, 2},
                {"运输中", R.mipmap.show_up_finish, R.mipmap.depart_finish, R.mipmap.arrive_in_progress, R.mipmap.complete_disable, 3},
                {"已到站", R.mipmap.show_up_finish, R.mipmap.depart_finish, R.mipmap.arrive_finish, R.mipmap.complete_in_progress, 4},
                {"已完成", R.mipmap.show_up_finish, R.mipmap.depart_finish, R.mipmap.arrive_finish, R.mipmap.complete_in_progress, 4},
        };
        int[] labels = {R.id.show_up_tv, R.id.depart_tv, R.id.arrive_tv, R.id.complete_tv};
        for (Object[] rule : rules) {
            home().setImageColor((String) rule[0]); // an unknown status ("已完成") keeps the last icons
            for (int i = 0; i < 4; i++) {
                assertEquals(rule[0] + " step " + i, (int) rule[i + 1], icons()[i]);
                // Label i is blue exactly when i is below the row's count, and gray otherwise.
                assertEquals(rule[0] + " label " + i, i < (int) rule[5] ? blue : gray, colour(labels[i]));
            }
        }
    }

    @Test
    public void stepsAdvanceTheWaybillAndTheIconsFollow() {
        open(waybill("YD1", "等待装运"));
        // Arrival cannot be tapped while the waybill is still at 等待装运.
        assertFalse(v(R.id.arrive_lin).isClickable());

        tap(R.id.depart_lin); // departing without showing up asks first
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您没有做[到场]操作，是否直接发车?", ((TextView) ask.findViewById(R.id.dialog_prompt_content)).getText().toString());
        ask.findViewById(R.id.dialog_prompt_true).performClick();
        // Confirming skips the show-up step: the backend status goes to 装运 and the show-up icon
        // turns to finished.
        TestBackend.waitFor(() -> icon(R.id.show_up_iv) == R.mipmap.show_up_finish);
        assertEquals("装运", status("YD1"));

        // Each later step moves the status one stage: depart gives 运输中 and arrive gives 已到站.
        tap(R.id.depart_lin);
        TestBackend.waitFor(() -> icon(R.id.depart_iv) == R.mipmap.depart_finish);
        assertEquals("运输中", status("YD1"));
        tap(R.id.arrive_lin);
        TestBackend.waitFor(() -> icon(R.id.complete_iv) == R.mipmap.complete_in_progress);
        assertEquals("已到站", status("YD1"));

        tap(R.id.complete_lin); // no receipt yet: the receipt screen opens
        TestBackend.idle();
        // peekNextStartedActivityForResult shows the receipt screen was started for a result, and
        // the status stays 已到站 until a receipt comes back.
        Intent next = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(UploadBackBillActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("已到站", status("YD1"));
    }

    @Test
    public void locationAndHandOverSendTheDeviceFix() {
        open(waybill("YD1", "运输中"));
        // Sending the location posts the device position as "LAT,LNG" text on the waybill's
        // locations list.
        tap(R.id.send_location_tv);
        TestBackend.waitFor(() -> server("YD1").has("locations"));
        assertEquals(LAT + "," + LNG, server("YD1").getAsJsonArray("locations").get(0).getAsJsonObject().get("locationInfo").getAsString());

        tap(R.id.hand_over_tv);
        TestBackend.waitFor(() -> server("YD1").has("shiftChanges"));
        assertEquals(LAT + "," + LNG, server("YD1").getAsJsonArray("shiftChanges").get(0).getAsJsonObject().get("locationInfo").getAsString());

        // With the permission denied, a prompt appears and its confirm button opens the app's
        // settings page; nothing is sent, so the locations list keeps one entry.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(R.id.send_location_tv);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("请开启定位权限", ((TextView) ask.findViewById(R.id.dialog_prompt_content)).getText().toString());
        ask.findViewById(R.id.dialog_prompt_true).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(1, server("YD1").getAsJsonArray("locations").size());
    }

    @Test
    public void pendingTasksListEveryWaybillAfterTheCurrentOne() {
        // Only YD2 is in transit, so the card shows it, and the pending list then holds two rows
        // with YD3 second.
        open(waybill("YD1", "等待处理"), waybill("YD2", "运输中"), waybill("YD3", "等待处理"));
        assertEquals("YD2", text(R.id.waybill_num_tv));
        tap(R.id.on_unit_btn);
        OnUnitOrderActivity pending = Robolectric.buildActivity(OnUnitOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = pending.findViewById(R.id.on_unit_rv);
        TestBackend.waitFor(() -> list.getAdapter() != null);
        // The list is measured and laid out by hand, so findViewByPosition has real row views;
        // without a layout pass it returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(1);
        // A row title joins the loading address and the end district with a hyphen.
        assertEquals("建国路88号-滨海新区", ((TextView) row.findViewById(R.id.order_tittle_tv)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(pending).getNextStartedActivity();
        assertEquals(NoUnitOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("YD3", detail.getStringExtra("orderNo"));

        // A refresh installs a new adapter, so waiting for a different instance shows the reload
        // has finished.
        RecyclerView.Adapter<?> first = list.getAdapter();
        ((SmartRefreshLayout) pending.findViewById(R.id.mFilterContentView)).autoRefresh();
        TestBackend.waitFor(() -> list.getAdapter() != first);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void contractRefusedThenAcceptedFromTheCardReloadsHome() {
        open(waybill("YD1", "等待处理"), waybill("YD2", "等待处理"));
        // Changed on the backend after the screen opened, so the value shown proves the detail
        // screen fetches its own data.
        server("YD1").addProperty("oilCardMoney", "900");
        tap(R.id.to_order_detail_btn);
        OrderDetailActivity detail = startedForResult(main, OrderDetailActivity.class);
        TestBackend.waitFor(() -> detail.findViewById(R.id.btn_re).getVisibility() == View.VISIBLE);
        assertEquals("900", ((TextView) detail.findViewById(R.id.oil_card_money_tv)).getText().toString());
        tap(detail.findViewById(R.id.refuse_btn));
        // Refusing closes the detail screen and takes the waybill off this driver on the backend.
        waitClosed(detail);
        assertFalse(server("YD1").has("dirverPhone"));
        returnResult(main, detail);
        // Once the result reaches the main screen, home reloads and the card moves on to YD2.
        TestBackend.waitFor(() -> "YD2".equals(text(R.id.waybill_num_tv)));

        tap(R.id.to_order_detail_btn);
        OrderDetailActivity second = startedForResult(main, OrderDetailActivity.class);
        TestBackend.waitFor(() -> second.findViewById(R.id.btn_re).getVisibility() == View.VISIBLE);
        tap((Button) second.findViewById(R.id.agree_btn));
        // Accepting hides the accept/refuse bar and moves YD2 to 等待装运 on the backend.
        TestBackend.waitFor(() -> second.findViewById(R.id.btn_re).getVisibility() == View.GONE);
        assertEquals("等待装运", status("YD2"));
        second.finish();
        returnResult(main, second);
        // Back on home, the show-up step becomes in progress and its row can now be tapped.
        TestBackend.waitFor(() -> icon(R.id.show_up_iv) == R.mipmap.show_up_in_progress);
        assertTrue(v(R.id.show_up_lin).isClickable());
    }

    @Test
    public void anExpiredTokenLogsOut() {
        backend = TestBackend.start(TestBackend.data("{\"waybills\":[" + waybill("YD1", "运输中") + "]}"));
        TestBackend.loggedIn(backend, PHONE);
        backend.signIn(PHONE); // a login elsewhere replaces the token this phone holds
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Home's first request is refused with the replaced token, so the main screen closes and
        // opens login without ever showing a waybill card.
        waitClosed(main);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(shown(R.id.have_order_layout));
    }
}
