/*
 * Drives the main screen under Robolectric against TestBackend, a stub server seeded from
 * stubs/backend/sample-data.json plus generated waybills for the MIXED and MANY phones. Every test
 * calls openWaybillTab first: it fills the shared fields backend, main and tab, which the tabs,
 * pager, list and titles helpers read. The tests then select tabs or drag views, wait on the
 * stub's answers with TestBackend.waitFor, and settle the main looper before reading the texts
 * that rows and detail views show.
 */
package com.driver.www.waybill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.driver.backend.ApiException;
import com.driver.backend.Backend;
import com.driver.backend.Handler;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.activity.MainTabActivity;
import com.driver.www.adapter.MainTabAdapter;
import com.driver.www.login.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The waybill tab of the main screen: four lists by status, paging, and a waybill's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WaybillTabTest {
    /** One waybill of each status. */
    private static final String MIXED = "13900000011";
    /** Twelve waybills on the way: two pages; nothing finished or cancelled. */
    private static final String MANY = "13900000012";

    /**
     * Stub of the current test; tests change its data or its handlers mid-test, and the screens
     * see this on their next request.
     */
    private Backend backend;
    private MainTabActivity main;
    /**
     * Root view of the waybill fragment in the main pager. Lookups go through it rather than main,
     * because the main screen uses the same tab_layout and viewpager ids.
     */
    private View tab;

    /**
     * Builds one server waybill with every field that the list rows and the detail screen read. no
     * makes the addresses distinct, and the fixed figures are what the detail test compares.
     */
    private static JsonObject waybill(String no, String phone, String status) {
        JsonObject w = new JsonObject();
        String[][] fields = {{"waybill", no}, {"waybillStatus", status}, {"dirverPhone", phone},
                {"contractSigning", "1"}, {"shippingProvince", "河北省"}, {"shippingCity", "石家庄市"},
                {"shippingAddress", "仓库" + no}, {"arrivalProvinces", "山东省"}, {"arrivalCity", "济南市"},
                {"consigneeAddress", "收货点" + no}, {"createTime", "2024-05-01 08:00:00"},
                {"departureTime", "2024-05-02 09:00:00"}, {"customer", "客户" + no}, {"projectName", "建材"},
                {"natureVehicle", "外协车辆"}, {"existReceipt", "有"}, {"totalMoney", "4200"},
                {"advanceCharge", "600"}, {"toPayMoney", "1500"}, {"oilCardDeposit", "300"},
                {"oilCardMoney", "900"}, {"electronicReturnPayment", "250"}, {"paperReceipt", "150"},
                {"contractDeposit", "120"}};
        for (String[] f : fields) {
            w.addProperty(f[0], f[1]);
        }
        return w;
    }

    /** Logged in as phone, the main screen on its waybill tab, the first list loaded. */
    private void openWaybillTab(String phone) throws Exception {
        // Waybills are appended before the stub starts: MIXED gets M1 to M4, one per status, and
        // MANY gets N1 to N12, all in transit.
        JsonObject data = TestBackend.data(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), "UTF-8"));
        JsonArray waybills = data.getAsJsonArray("waybills");
        // Listed in the order of the tabs after 全部: tab 1 holds M1 and M2, tab 2 holds M3 and tab
        // 3 holds M4, as the first test expects.
        String[] statuses = {"等待装运", "运输中", "已完成", "已取消"};
        for (int i = 0; i < 4; i++) {
            waybills.add(waybill("M" + (i + 1), MIXED, statuses[i]));
        }
        for (int i = 1; i <= 12; i++) {
            waybills.add(waybill("N" + i, MANY, "运输中"));
        }
        backend = TestBackend.start(data);
        // The session and the coarse location permission are in place before MainTabActivity is
        // built, so its setup runs with both.
        TestBackend.loggedIn(backend, phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The main screen's own tabs and pager: children of its root (the waybill tab holds the same ids).
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.tab_layout) {
                ((TabLayout) root.getChildAt(i)).getTabAt(1).select();
            }
        }
        // settle lets the main pager switch pages before its current fragment and view are read.
        settle();
        ViewPager mainPager = root.findViewById(R.id.viewpager);
        tab = ((MainTabAdapter) mainPager.getAdapter()).getCurrentFragment().getView();
        // The list gets its adapter only when the stub's first answer arrives; waitFor polls until
        // then, and settle lays out the rows.
        TestBackend.waitFor(() -> list().getAdapter() != null);
        settle();
    }

    private TabLayout tabs() {
        return tab.findViewById(R.id.tab_layout);
    }

    private ViewPager pager() {
        return tab.findViewById(R.id.viewpager);
    }

    /** The list of the page shown. */
    private XRecyclerView list() {
        // Each page's list lives in its own WaybillAdapter fragment, and this reads the current
        // item's, so it follows every tab change.
        ViewPager pager = pager();
        return ((WaybillAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.order_rcy);
    }

    /** Titles of the rows laid out, top to bottom ("" for the empty row). */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        XRecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The empty row has no order_tittle_tv, so it adds an empty string.
            TextView title = list.getChildAt(i).findViewById(R.id.order_tittle_tv);
            titles.add(title == null ? "" : title.getText().toString());
        }
        return titles;
    }

    private static String title(String no) {
        // The row title is the shipping address that waybill generates, a dash, and the arrival
        // city: for M1 that is 仓库M1-济南市.
        return "仓库" + no + "-济南市";
    }

    /** Lets frames, scrolling and dialog timers run. */
    private static void settle() {
        // idleFor advances the main looper's clock, so tasks posted up to two seconds ahead run
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Scrolls the shown list up to its last row. */
    private void scrollToEnd() {
        // The do-while drags at least once, so a list that already fits still gets the upward drag
        // that can load more; it stops once the list cannot scroll further down.
        do {
            TestBackend.drag(list(), 0, -300);
        } while (list().canScrollVertically(1));
    }

    @Test
    public void fourTabsListTheirStatusAndFollowTheSwipe() throws Exception {
        openWaybillTab(MIXED);
        String[] names = {"全部", "在途", "已完成", "已取消"};
        List<List<String>> rows = Arrays.asList(
                Arrays.asList(title("M1"), title("M2"), title("M3"), title("M4")),
                Arrays.asList(title("M1"), title("M2")),
                Arrays.asList(title("M3")),
                Arrays.asList(title("M4")));
        assertEquals(4, tabs().getTabCount());
        // Tabs are visited from last to first, so every selection moves the pager, and the loop
        // ends on tab 0, whose rows are read below.
        for (int i = 3; i >= 0; i--) {
            TabLayout.Tab t = tabs().getTabAt(i);
            assertEquals(names[i], ((TextView) t.getCustomView().findViewById(R.id.tv_tab)).getText().toString());
            t.select();
            // page is a final copy of i, so the lambda can capture it.
            int page = i;
            // The wait covers both the page switch and that page's own adapter, since each page
            // fills its list separately.
            TestBackend.waitFor(() -> pager().getCurrentItem() == page && list().getAdapter() != null);
            settle();
            assertEquals(rows.get(i), titles());
        }
        // Row 0 of tab 0 is M1, whose totalMoney of 4200 and oilCardMoney of 900 come from
        // waybill.
        TextView row = list().getChildAt(0).findViewById(R.id.order_money_tv);
        assertEquals("费用合计: 4200", row.getText().toString());
        assertEquals("油卡金额: 900", ((TextView) list().getChildAt(0).findViewById(R.id.order_oil_money_tv)).getText().toString());

        // A leftward swipe of 80% of the width moves the pager from page 0 to 1; the tab strip and
        // its custom tab view must follow.
        TestBackend.drag(pager(), -pager().getWidth() * 0.8f, 0);
        assertEquals(1, pager().getCurrentItem());
        assertTrue(tabs().getTabAt(1).isSelected());
        assertTrue(tabs().getTabAt(1).getCustomView().isSelected());
        assertEquals(rows.get(1), titles());
    }

    @Test
    public void refreshLoadsPageOneAndScrollingLoadsTheNextUntilEmpty() throws Exception {
        openWaybillTab(MANY);
        // The first answer holds 10 of MANY's 12 waybills: a page of 10.
        assertEquals(10, list().getAdapter().getItemCount());
        assertEquals(title("N1"), titles().get(0));

        // The first time the end is reached, page 2 loads with the last 2 rows; the second time,
        // an empty page loads, after which drags load nothing and the count stays 12.
        scrollToEnd();
        TestBackend.waitFor(() -> list().getAdapter().getItemCount() == 12 && !list().isLoadingMore());
        scrollToEnd();
        TestBackend.waitFor(() -> !list().isLoadingMore());
        settle();
        assertEquals(title("N12"), titles().get(titles().size() - 1));
        TestBackend.drag(list(), 0, -300);
        assertFalse(list().isLoadingMore());
        assertEquals(12, list().getAdapter().getItemCount());

        // The server's first waybill changes; a pull down at the top shows page 1 again.
        backend.data().getAsJsonArray("waybills").forEach(w -> {
            if ("N1".equals(w.getAsJsonObject().get("waybill").getAsString())) {
                w.getAsJsonObject().addProperty("shippingAddress", "新仓库");
            }
        });
        // Drags down until the list is at its top; the drag after that pulls for a refresh.
        while (list().canScrollVertically(-1)) {
            TestBackend.drag(list(), 0, 300);
        }
        TestBackend.drag(list(), 0, 300);
        // The drag that reached the top may have refreshed already, and the last one again: both have answered.
        TestBackend.waitFor(() -> {
            // settle runs inside the condition, so each poll lets the looper deliver the refresh
            // answers.
            settle();
            return "新仓库-济南市".equals(titles().get(0)) && !list().isRefreshing();
        });
        // The refresh replaces the rows with page 1 alone, dropping the 2 rows loaded earlier.
        assertEquals(10, list().getAdapter().getItemCount());
        // The next page after a refresh is page 2 again.
        scrollToEnd();
        TestBackend.waitFor(() -> list().getAdapter().getItemCount() == 12);

        // The next list's first load fails on the server; a pull down then shows the list.
        Handler byStatus = backend.register("LSM_DIRVER_WAYBILL_STATUS", call -> {
            throw new ApiException("9999", "系统繁忙");
        });
        tabs().getTabAt(2).select();
        // The failed load shows the server's msg in the app's own toast layout, which is read
        // through toast_content_tv.
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null && "系统繁忙".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString()));
        backend.register("LSM_DIRVER_WAYBILL_STATUS", byStatus);
        // With the earlier handler back, a pull down loads tab 2. MANY has nothing finished, so
        // the list holds only the empty row with its 暂无运单 text.
        TestBackend.drag(list(), 0, 300);
        TestBackend.waitFor(() -> list().getAdapter() != null);
        settle();
        assertEquals(Arrays.asList(""), titles());
        assertEquals("暂无运单", ((TextView) list().getChildAt(0)).getText().toString());
    }

    @Test
    public void rowOpensDetailWithServerFiguresRefreshesAndExpiredTokenLogsOut() throws Exception {
        openWaybillTab(MIXED);
        // Row 0 on tab 0 is M1; the click starts the detail screen with the waybill number under
        // orderNo.
        list().getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NoUnitOrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("M1", opened.getStringExtra("orderNo"));

        // Robolectric records a started activity without launching it, so the detail is built from
        // the captured intent.
        NoUnitOrderDetailActivity detail = Robolectric.buildActivity(NoUnitOrderDetailActivity.class, opened).setup().get();
        TextView total = detail.findViewById(R.id.total_money_tv);
        // The fields fill only when the detail answer arrives, so the test waits on total before
        // it reads the rest.
        TestBackend.waitFor(() -> "4200".equals(total.getText().toString()));
        // ids and shown run in parallel. Place lines join province and city (河北省 plus 石家庄市), and
        // some lines carry a label before the value.
        int[] ids = {R.id.order_no_tv, R.id.start_place_tv, R.id.end_place_tv, R.id.boxing_place_tv,
                R.id.unboxing_place_tv, R.id.car_type_tv, R.id.order_time_tv, R.id.order_name_tv,
                R.id.have_receipt_tv, R.id.calculation_money_tv, R.id.arrival_pay_money_tv,
                R.id.oil_card_cash_tv, R.id.oil_card_money_tv, R.id.ele_receipt_money_tv,
                R.id.paper_receipt_money_tv, R.id.take_orders_money_tv};
        String[] shown = {"M1", "河北省石家庄市", "山东省济南市", "仓库M1", "收货点M1", "用车性质  外协车辆",
                "发车时间  2024-05-02 09:00:00", "项目名称 建材", "有无回单 有", "600", "1500", "300", "900",
                "250", "150", "120"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) detail.findViewById(ids[i])).getText().toString());
        }
        settle();

        // The server's figure changes; a pull down shows it.
        backend.data().getAsJsonArray("waybills").forEach(w -> {
            if ("M1".equals(w.getAsJsonObject().get("waybill").getAsString())) {
                // oilCardMoney goes from 900 to 950 only on the stub's side.
                w.getAsJsonObject().addProperty("oilCardMoney", "950");
            }
        });
        SmartRefreshLayout refresh = detail.findViewById(R.id.mFilterContentView);
        TextView oilMoney = detail.findViewById(R.id.oil_card_money_tv);
        // A 400-pixel drag down on the SmartRefreshLayout starts its refresh, which reloads the
        // detail.
        TestBackend.drag(refresh, 0, 400);
        TestBackend.waitFor(() -> "950".equals(oilMoney.getText().toString()));

        // Signed in elsewhere: this session's token is replaced, and the next pull logs out.
        backend.signIn(MIXED);
        settle();
        TestBackend.drag(refresh, 0, 400);
        TestBackend.waitFor(() -> {
            settle();
            // peekNextStartedActivity reads the next start without removing it, so every poll sees
            // it again.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(detail.isFinishing());
    }
}
