/*
 * Opens the main screen's message page against the sample data and checks its two inner pages,
 * personal messages and notices: switching between them, loading, paging, refresh, and how failed
 * loads end. openMessageTab starts the backend, logs the driver in and selects tab 3, and it can
 * first break both message lists so that the opening loads fail. list() always reads the page
 * currently shown, so the helpers act on whichever page was selected last. Every check idles the
 * main looper with settle so that answers are applied first.
 */
package com.driver.www.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.activity.MainTabActivity;
import com.driver.www.adapter.MainTabAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The message tab of the main screen, with the sample data: 13 personal messages for the driver
 * and 12 notices, 10 a page.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    private Backend backend;
    private MainTabActivity main;
    private View tab;

    private void openMessageTab() throws Exception {
        openMessageTab(false);
        // The shown page's view and adapter may not exist right after the tab is selected. Waiting
        // for both keeps list() from handing back null.
        TestBackend.waitFor(() -> list() != null && list().getAdapter() != null);
        settle();
    }

    /** With firstLoadsFail, the server fails both pages' first loads (their rows are not lists), then mends its data. */
    private void openMessageTab(boolean firstLoadsFail) throws Exception {
        backend = TestBackend.start(TestBackend.data(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), "UTF-8")));
        TestBackend.loggedIn(backend, "13800000001");
        // The driver's personal messages are kept per phone under "messages".
        JsonObject data = backend.data(), byPhone = data.getAsJsonObject("messages");
        JsonElement notices = data.get("notices"), mine = byPhone.get("13800000001");
        if (firstLoadsFail) {
            // An empty string where a list is expected makes both first loads fail. The real
            // values are held in notices and mine so they can be restored.
            data.addProperty("notices", "");
            byPhone.addProperty("13800000001", "");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        settle();
        tab = ((MainTabAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getCurrentFragment().getView();
        if (firstLoadsFail) {
            // Two toasts, one per page, show that both failed loads have answered. Only then is
            // the data restored, so the next pull succeeds.
            TestBackend.waitFor(() -> ShadowToast.shownToastCount() == 2);
            data.add("notices", notices);
            byPhone.add("13800000001", mine);
        }
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private ViewPager pager() {
        return tab.findViewById(R.id.viewpager);
    }

    /** The list of the page shown. */
    private XRecyclerView list() {
        // Gets the adapter's fragment for the current item. Its view is null until that page has
        // been created.
        View page = ((MessagePagerAdapter) pager().getAdapter()).getItem(pager().getCurrentItem()).getView();
        return page == null ? null : page.findViewById(R.id.message_rcy);
    }

    private String row(int i, int id) {
        return ((TextView) list().getChildAt(i).findViewById(id)).getText().toString();
    }

    /** Scrolls the shown list to its end (dy < 0) or its top and pulls once more. */
    private void pull(float dy) {
        while (list().canScrollVertically(dy < 0 ? 1 : -1)) {
            TestBackend.drag(list(), 0, dy);
        }
        TestBackend.drag(list(), 0, dy);
    }

    private void assertTab(boolean personal) {
        int blue = ContextCompat.getColor(main, R.color.tab_blue);
        int gray = ContextCompat.getColor(main, R.color.tab_gray);
        // Personal messages are page 0 and notices page 1. The selected tab's text is marked
        // selected and its indicator coloured tab_blue, while the other tab uses tab_gray.
        assertEquals(personal ? 0 : 1, pager().getCurrentItem());
        assertEquals(personal, tab.findViewById(R.id.business_msg_tv).isSelected());
        assertEquals(!personal, tab.findViewById(R.id.system_msg_tv).isSelected());
        assertEquals(personal ? blue : gray, ((android.graphics.drawable.ColorDrawable) tab.findViewById(R.id.business_msg_tab_view).getBackground()).getColor());
        assertEquals(personal ? gray : blue, ((android.graphics.drawable.ColorDrawable) tab.findViewById(R.id.system_msg_tab_view).getBackground()).getColor());
    }

    @Test
    public void personalFirstTabsAndSwipeSwitchPages() throws Exception {
        openMessageTab();
        assertTab(true);
        tab.findViewById(R.id.system_msg_re).performClick();
        settle();
        assertTab(false);
        // A rightward drag across 80% of the width swipes back to page 0, and the tabs follow the
        // swipe.
        TestBackend.drag(pager(), pager().getWidth() * 0.8f, 0);
        assertTab(true);
        tab.findViewById(R.id.system_msg_re).performClick();
        settle();
        tab.findViewById(R.id.business_msg_re).performClick();
        settle();
        assertTab(true);
    }

    @Test
    public void eachPageListsRefreshesAndPagesUntilEmpty() throws Exception {
        openMessageTab();
        String[][] firstRows = {{"运单已派发", "您有一条新运单 YD0001 已派发，请及时确认。", "2024-12-20 17:30:00"},
                {"平台公告", "春运期间请合理安排行程，注意行车安全（第1期）。", "2024-12-20 09:00:00"}};
        // The 13 personal messages page as 10 then 3, and the 12 notices as 10 then 2. The request
        // after that returns nothing.
        int[] totals = {13, 12};
        for (int page = 0; page < 2; page++) {
            if (page == 1) {
                tab.findViewById(R.id.system_msg_re).performClick();
                TestBackend.waitFor(() -> list() != null && list().getAdapter() != null);
                settle();
            }
            assertEquals(10, list().getAdapter().getItemCount());
            assertEquals(firstRows[page][0], row(0, R.id.message_tittle_tv));
            assertEquals(firstRows[page][1], ((TextView) list().getChildAt(0).findViewById(R.id.expandable_text)).getText().toString());
            assertEquals(firstRows[page][2], row(0, R.id.message_time_tv));

            int total = totals[page];
            pull(-300);
            // The first pull to the end loads page 2, which brings the list to its total.
            TestBackend.waitFor(() -> list().getAdapter().getItemCount() == total && !list().isLoadingMore());
            settle();
            // The second pull fetches the empty page, which ends paging.
            pull(-300);
            TestBackend.waitFor(() -> !list().isLoadingMore());
            // The empty page ended paging: a further scroll asks for nothing.
            TestBackend.drag(list(), 0, -300);
            assertFalse(list().isLoadingMore());
            assertEquals(total, list().getAdapter().getItemCount());

            // A new message on the server; a pull down at the top shows page 1 again, with it first.
            JsonObject newest = new JsonObject();
            newest.addProperty("messageTitle", "新消息" + page);
            newest.addProperty("messageContent", "内容");
            newest.addProperty("sendingTime", "2024-12-31 08:00:00");
            (page == 0 ? backend.data().getAsJsonObject("messages").getAsJsonArray("13800000001")
                    : backend.data().getAsJsonArray("notices")).add(newest);
            pull(300);
            String title = "新消息" + page;
            // The pull that reached the top may have refreshed already, and the last one again: both have answered.
            TestBackend.waitFor(() -> {
                settle();
                return title.equals(row(0, R.id.message_tittle_tv)) && !list().isRefreshing();
            });
            // The refresh reset the list to page 1: 10 rows, with the new message first.
            assertEquals(10, list().getAdapter().getItemCount());
            assertFalse(list().isRefreshing());
        }
    }

    @Test
    public void aRefreshAfterAFailedFirstLoadListsThePageAndEnds() throws Exception {
        openMessageTab(true);
        for (int page = 0; page < 2; page++) {
            if (page == 1) {
                tab.findViewById(R.id.system_msg_re).performClick();
                settle();
            }
            pull(300);
            // With the data mended after the failed first load, a pull down lists a full first
            // page and the refresh ends.
            TestBackend.waitFor(() -> !list().isRefreshing());
            assertEquals(10, list().getAdapter().getItemCount());
        }
    }

    @Test
    public void failedRefreshShowsItsMessageAndEnds() throws Exception {
        openMessageTab();
        // The server goes away (starting another stand-in stops the one the app talks to).
        TestBackend.start(TestBackend.data("{}"));
        pull(300);
        TestBackend.waitFor(() -> !list().isRefreshing());
        // The failed refresh shows this toast and ends, and the 10 rows already listed stay in
        // place.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("网络连接失败", ((TextView) toast.findViewById(R.id.toast_content_tv)).getText().toString());
        assertEquals(10, list().getAdapter().getItemCount());
    }
}
