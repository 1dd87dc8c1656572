/*
 * Opens the main screen's market page against seeded offers and checks its listing, paging,
 * refresh, start and destination place filters, car type and length filters, teardown and dialing.
 * Each test builds its data in openMarketTab, waits for a first page of ten 南山区 offers, then
 * drives the page through taps and drags, checking what rows() reads off the laid-out rows.
 * Network answers are applied on the main looper, so checks run settle first and waits are polled
 * through TestBackend.waitFor. Popups are reached by reflection on the fragment's popup fields.
 * The tall screen qualifier gives a whole page of ten rows room to lay out at once.
 */
package com.driver.www.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.www.DeviceLocation;
import com.driver.www.ExitGuard;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.activity.MainTabActivity;
import com.driver.www.adapter.MainTabAdapter;
import com.driver.www.address.RegionModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The market tab of the main screen, the device located in 深圳市南山区. Offers T1–T4 start
 * elsewhere (宝安, 天河, 顺德, 西湖) and are the newest; T5–T16 start in 南山区 with car types and
 * lengths in turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class FindCargoTabTest {
    /**
     * This is the start place the list opens with, taken from the device location set in
     * openMarketTab.
     */
    private static final String NANSHAN = "深圳市南山区";
    private static final String[][] ELSEWHERE = {{"广东省", "深圳市", "宝安区"}, {"广东省", "广州市", "天河区"},
            {"广东省", "佛山市", "顺德区"}, {"浙江省", "杭州市", "西湖区"}};
    /**
     * Offer n takes TYPES[n % 3] and LENGTHS[n % 4], so among T5–T16 each type occurs four times
     * and each length three times. For example, 冷藏车 goes to n = 5, 8, 11, 14 and 4.2 goes to n =
     * 8, 12, 16.
     */
    private static final String[] TYPES = {"厢式货车", "平板车", "冷藏车"};
    private static final String[] LENGTHS = {"4.2", "6.8", "9.6", "13"};

    private Backend backend;
    private FindCargoFragment market;
    private View tab;

    /**
     * Builds offer n starting from the given province, city and district. The creation day is 28 −
     * n, so lower numbers are newer and list first.
     */
    private static JsonObject offer(int n, String[] from) {
        JsonObject o = new JsonObject();
        // The phone is a fixed prefix followed by 1000 + n, so T6 gets a number ending in 1006, as
        // the dialer test expects.
        String[][] fields = {{"consignmentNumber", "T" + n}, {"founder", "货主" + n},
                {"deliveryTelephoneNumber", "1390000" + (1000 + n)}, {"shippingProvince", from[0]},
                {"shippingCity", from[1]}, {"consignmentAreaCounty", from[2]}, {"deliveryLocation", from[1] + from[2]},
                {"receivingProvince", "湖北省"}, {"receivingCity", "武汉市"}, {"receivingAreaCounty", "洪山区"},
                {"placeOfArrival", "武汉市洪山区"}, {"requiredVehicleType", TYPES[n % 3]},
                {"requiredVehicleLength", LENGTHS[n % 4]}, {"numberOfVehiclesRequired", "1"},
                {"cargoType", "日用百货"}, {"handlingMode", "一装一卸"}, {"billingMode", "按趟计费"},
                {"creationTime", String.format("2024-12-%02d 08:00:00", 28 - n)}};
        for (String[] f : fields) {
            o.addProperty(f[0], f[1]);
        }
        return o;
    }

    /** Logged in, located in 南山区, the main screen on its market tab with the first page loaded. */
    private void openMarketTab() throws Exception {
        // The shared sample data supplies the driver and other fixtures. Only its offers are
        // replaced here, since adding "offers" overwrites that property.
        JsonObject data = TestBackend.data(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), "UTF-8"));
        JsonArray offers = new JsonArray();
        for (int n = 1; n <= 16; n++) {
            offers.add(offer(n, n <= 4 ? ELSEWHERE[n - 1] : new String[]{"广东省", "深圳市", "南山区"}));
        }
        data.add("offers", offers);
        backend = TestBackend.start(data);
        TestBackend.loggedIn(backend, "13800000001");
        // The location is set and the coarse-location permission granted before the activity is
        // built, so the market page can start from 南山区 on its first load.
        DeviceLocation.set(22.53, 113.93, "广东省", "深圳市", "南山区");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Lets the tab switch and the page's first request run before the fragment is looked up.
        settle();
        market = (FindCargoFragment) ((MainTabAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getCurrentFragment();
        tab = market.getView();
        // Twelve offers start in 南山区, so a first page of ten shows only 南山区. Seeing exactly that
        // means the first load has answered.
        waitForRows(Collections.nCopies(10, NANSHAN));
    }

    private static void settle() {
        // Idles the main looper across two seconds of clock time, so posted and delayed work runs,
        // including applying delivered answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private RecyclerView list() {
        return tab.findViewById(R.id.car_rv);
    }

    private TextView text(int id) {
        return tab.findViewById(id);
    }

    /** The start places of the rows laid out ("" for the empty row). */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so the count is the rows on screen, not the adapter's
        // total.
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView start = list().getChildAt(i).findViewById(R.id.start_place_tv);
            // A child without a start place view is the empty-state row. It is recorded as "", so
            // an empty result reads as [""].
            rows.add(start == null ? "" : start.getText().toString());
        }
        return rows;
    }

    private void waitForRows(List<String> expected) {
        TestBackend.waitFor(() -> {
            // Settling inside each check applies any answers that arrived meanwhile before the
            // rows are compared.
            settle();
            return expected.equals(rows());
        });
    }

    /**
     * Builds the expected page when the newest offers start elsewhere: those rows come first, then
     * 南山区 rows up to ten. For example, rows("深圳市宝安区") gives one 宝安区 row followed by nine 南山区 rows.
     */
    private static List<String> rows(String... firstRows) {
        List<String> rows = new ArrayList<>(List.of(firstRows));
        rows.addAll(Collections.nCopies(10 - firstRows.length, NANSHAN));
        return rows;
    }

    /** Scrolls the list to its end (dy < 0) or top (dy > 0), then pulls once more. */
    private void pull(float dy) {
        // Scrolling continues only while the list can still move that way. The extra drag
        // afterwards is the one that triggers load-more at the end or refresh at the top.
        while (list().canScrollVertically(dy < 0 ? 1 : -1)) {
            TestBackend.drag(tab.findViewById(R.id.mFilterContentView), 0, dy);
        }
        TestBackend.drag(tab.findViewById(R.id.mFilterContentView), 0, dy);
    }

    /** Taps a filter tab; returns the popup it opened. */
    private PopupWindow openFilter(int tabId, String popupField) {
        tab.findViewById(tabId).performClick();
        TestBackend.waitFor(() -> {
            // The popup field can still be null right after the tap, hence the null check before
            // isShowing.
            PopupWindow popup = ReflectionHelpers.getField(market, popupField);
            return popup != null && popup.isShowing();
        });
        return ReflectionHelpers.getField(market, popupField);
    }

    private static ListView listOf(PopupWindow popup, int id) {
        return popup.getContentView().findViewById(id);
    }

    /** Taps the row of a place list that shows name. */
    private static void pick(ListView places, String name) {
        ListAdapter adapter = places.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Place lists hold RegionModel items, while the type and length lists hold plain
            // strings, so either kind is matched by its shown name.
            if (name.equals(item instanceof RegionModel ? ((RegionModel) item).getName() : item)) {
                places.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // A name that is not listed fails the test at once, instead of leaving the filter silently
        // unchanged.
        throw new AssertionError(name + " not listed");
    }

    /** Opens the tab's popup, taps the tab again: that closes it, and no other popup opens. */
    private void secondTapCloses(int tabId, String popupField) {
        PopupWindow popup = openFilter(tabId, popupField);
        tab.findViewById(tabId).performClick();
        settle();
        // The field is read again because the second tap may have replaced the popup. Neither the
        // old popup nor the current one may be showing.
        PopupWindow now = ReflectionHelpers.getField(market, popupField);
        assertFalse(popup.isShowing() || now.isShowing());
    }

    @Test
    public void openingListsOffersFromTheFixRefreshAndPaging() throws Exception {
        openMarketTab();
        assertEquals("南山区", text(R.id.start_tv).getText().toString());
        TextView info = list().getChildAt(0).findViewById(R.id.car_info_tv);
        // Row 0 is T5, the newest 南山区 offer. LENGTHS[5 % 4] is 6.8 and TYPES[5 % 3] is 冷藏车, with
        // one vehicle required.
        assertEquals("6.8米/冷藏车/需要1辆", info.getText().toString());
        assertEquals("货主5", ((TextView) list().getChildAt(0).findViewById(R.id.user_name_tv)).getText().toString());

        SmartRefreshLayout refresh = tab.findViewById(R.id.mFilterContentView);
        // The first pull to the end loads page 2, where the two remaining 南山区 offers, T15 and T16,
        // bring the count to 12.
        pull(-400);
        TestBackend.waitFor(() -> list().getAdapter().getItemCount() == 12);
        settle();
        // The second pull asks for page 3, which comes back empty.
        pull(-400);
        // The empty third page has answered and the footer is gone: it ended paging.
        TestBackend.waitFor(() -> {
            settle();
            return refresh.getState() == RefreshState.None;
        });
        assertEquals(12, list().getAdapter().getItemCount());
        // Load-more is switched off once a page comes back empty.
        assertFalse(refresh.autoLoadMore());

        // A new offer from 南山区 on the server; a pull down shows page 1 again, with it first.
        JsonObject newest = offer(5, new String[]{"广东省", "深圳市", "南山区"});
        newest.addProperty("founder", "新货主");
        newest.addProperty("creationTime", "2024-12-30 08:00:00");
        backend.data().getAsJsonArray("offers").add(newest);
        pull(400);
        TestBackend.waitFor(() -> {
            settle();
            TextView founder = list().getChildAt(0).findViewById(R.id.user_name_tv);
            return "新货主".equals(founder.getText().toString()) && refresh.getState() == RefreshState.None;
        });
        // The refresh replaced the list with page 1 only, 10 of the now 13 matching offers, and
        // turned load-more back on.
        assertEquals(10, list().getAdapter().getItemCount());
        assertTrue(refresh.autoLoadMore());
    }

    @Test
    public void startPlaceFiltersReloadAndLabelTheTab() throws Exception {
        openMarketTab();
        // Another province picked and the popup closed with no city: a pull down lists that province's offers.
        PopupWindow popup = openFilter(R.id.start_re, "placePop");
        pick(listOf(popup, R.id.province_lv), "浙江省");
        // Closing through the mask leaves only the province chosen. The pull below is what shows
        // the 浙江省 list, where T4 is the only offer.
        popup.getContentView().findViewById(R.id.area_mask_view).performClick();
        pull(400);
        waitForRows(List.of("杭州市西湖区"));

        popup = openFilter(R.id.start_re, "placePop");
        pick(listOf(popup, R.id.province_lv), "全国");
        // 全国 lifts the start filter and closes the popup at once. All 16 offers list newest first,
        // so T1–T4 head the page, followed by six 南山区 rows.
        waitForRows(rows("深圳市宝安区", "广州市天河区", "佛山市顺德区", "杭州市西湖区"));
        assertEquals("全国", text(R.id.start_tv).getText().toString());
        assertFalse(popup.isShowing());

        popup = openFilter(R.id.start_re, "placePop");
        pick(listOf(popup, R.id.province_lv), "广东省");
        // Picking a specific province opens the city list instead of applying. 全省 then applies the
        // whole province, which lets T1–T3 through but not T4.
        assertEquals(View.VISIBLE, listOf(popup, R.id.city_lv).getVisibility());
        pick(listOf(popup, R.id.city_lv), "全省");
        waitForRows(rows("深圳市宝安区", "广州市天河区", "佛山市顺德区"));
        assertEquals("广东省", text(R.id.start_tv).getText().toString());

        popup = openFilter(R.id.start_re, "placePop");
        pick(listOf(popup, R.id.province_lv), "广东省");
        pick(listOf(popup, R.id.city_lv), "深圳市");
        assertEquals(View.VISIBLE, listOf(popup, R.id.area_lv).getVisibility());
        // 全市 applies the whole city, so of the offers elsewhere only T1 in 宝安区 remains, followed
        // by nine 南山区 rows.
        pick(listOf(popup, R.id.area_lv), "全市");
        waitForRows(rows("深圳市宝安区"));
        assertEquals("深圳市", text(R.id.start_tv).getText().toString());

        popup = openFilter(R.id.start_re, "placePop");
        pick(listOf(popup, R.id.province_lv), "广东省");
        pick(listOf(popup, R.id.city_lv), "深圳市");
        pick(listOf(popup, R.id.area_lv), "宝安区");
        // A single district leaves only T1, which is one row.
        waitForRows(List.of("深圳市宝安区"));
        assertEquals("宝安区", text(R.id.start_tv).getText().toString());

        // The destination side: no offer goes to 北京市.
        popup = openFilter(R.id.destination_re, "placePop");
        // Every offer goes to 武汉市, so 北京市 matches none and the list shows only its empty row.
        pick(listOf(popup, R.id.province_lv), "北京市");
        pick(listOf(popup, R.id.city_lv), "全省");
        waitForRows(List.of(""));
        assertEquals("北京市", text(R.id.destination_tv).getText().toString());
    }

    @Test
    public void carTypeFromTheServerFiltersWithAChipThatClears() throws Exception {
        openMarketTab();
        secondTapCloses(R.id.car_type_re, "carTypePop");
        PopupWindow popup = openFilter(R.id.car_type_re, "carTypePop");
        ListView types = listOf(popup, R.id.car_type_lv);
        // The server offers three car types here, one per TYPES entry.
        assertEquals(3, types.getAdapter().getCount());
        pick(types, "冷藏车");
        // 冷藏车 is held by offers 5, 8, 11 and 14, which gives four rows.
        waitForRows(Collections.nCopies(4, NANSHAN));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.car_type_selected_re).getVisibility());
        assertEquals("冷藏车", text(R.id.car_type_selected_tv).getText().toString());
        for (int i = 0; i < 4; i++) {
            assertTrue(((TextView) list().getChildAt(i).findViewById(R.id.car_info_tv)).getText().toString().contains("/冷藏车/"));
        }

        tab.findViewById(R.id.car_type_clear_iv).performClick();
        waitForRows(Collections.nCopies(10, NANSHAN));
        assertEquals(View.GONE, tab.findViewById(R.id.car_type_selected_re).getVisibility());
    }

    @Test
    public void carLengthPresetAndRangeWithAChipThatClears() throws Exception {
        openMarketTab();
        secondTapCloses(R.id.car_length_re, "carLengthPop");
        PopupWindow popup = openFilter(R.id.car_length_re, "carLengthPop");
        EditText min = popup.getContentView().findViewById(R.id.min_car_length_edit);
        EditText max = popup.getContentView().findViewById(R.id.max_car_length_edit);
        // A minimum above the maximum is refused with a toast, and the popup stays open so the
        // values can be corrected.
        min.setText("9");
        max.setText("6");
        popup.getContentView().findViewById(R.id.confirm_length_btn).performClick();
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("最大车长需大于最小车长", ((TextView) toast.findViewById(R.id.toast_content_tv)).getText().toString());
        assertTrue(popup.isShowing());

        // 5–10 m: the 6.8 m and 9.6 m offers.
        min.setText("5");
        max.setText("10");
        popup.getContentView().findViewById(R.id.confirm_length_btn).performClick();
        waitForRows(Collections.nCopies(6, NANSHAN));
        assertFalse(popup.isShowing());
        // A typed range appears in a chip, while the tab label keeps its default text.
        assertEquals("5-10米", text(R.id.car_length_range_selected_tv).getText().toString());
        assertEquals("车长", text(R.id.car_length_tv).getText().toString());

        tab.findViewById(R.id.car_length_range_clear_iv).performClick();
        waitForRows(Collections.nCopies(10, NANSHAN));
        assertEquals(View.GONE, tab.findViewById(R.id.car_length_selected_re).getVisibility());

        popup = openFilter(R.id.car_length_re, "carLengthPop");
        // A preset must still be confirmed. 4.2 is held by offers 8, 12 and 16, and it labels the
        // tab itself instead of showing a chip.
        pick(listOf(popup, R.id.car_length_lv), "4.2米");
        popup.getContentView().findViewById(R.id.confirm_length_btn).performClick();
        waitForRows(Collections.nCopies(3, NANSHAN));
        assertEquals("4.2米", text(R.id.car_length_tv).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.car_length_selected_re).getVisibility());
    }

    @Test
    public void closingTheMainScreenBeforeTheTabWasShownEndsCleanly() throws Exception {
        // Uses the sample data as it is, without the offers or the location the other tests add.
        TestBackend.loggedIn(TestBackend.start(TestBackend.data(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), "UTF-8"))), "13800000001");
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        // Page 2 is already added while page 1 is selected, because the pager keeps the neighbours
        // of the shown page.
        assertTrue(((MainTabAdapter) ((ViewPager) main.get().findViewById(R.id.viewpager)).getAdapter()).getItem(2).isAdded());
        // The last screen closed ends the app; the market page, never shown, ends first.
        assertTrue(ExitGuard.exits(() -> main.pause().stop().destroy()));
    }

    @Test
    public void phoneIconOpensTheDialerWithTheShippersNumber() throws Exception {
        openMarketTab();
        // Row 1 is T6, whose number is the phone prefix followed by 1000 + 6.
        list().getChildAt(1).findViewById(R.id.phone_iv).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900001006", dial.getDataString());
    }
}
