/*
 * Robolectric tests of MainTabActivity against the test backend. open loads the sample data, logs
 * a phone in and grants coarse location before building the activity. One test selects each of the
 * five tabs and checks its title, the pager position and the visible fragment. The other checks
 * the custom-view toast on the first Back and the guarded exit on the second.
 */
package com.driver.www.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.www.ExitGuard;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.adapter.MainTabAdapter;
import com.driver.www.homepage.HomePageFragment;
import com.driver.www.market.FindCargoFragment;
import com.driver.www.message.MessageFragment;
import com.driver.www.mine.MineFragment;
import com.driver.www.waybill.WaybillFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The main screen: five tabs, each showing its first screen; Back twice exits. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private static MainTabActivity open() throws Exception {
        // The sample file's bytes are decoded as UTF-8 explicitly rather than with the platform
        // default charset.
        Backend backend = TestBackend.start(TestBackend.data(new String(Files.readAllBytes(Paths.get("stubs/backend/sample-data.json")), "UTF-8")));
        // The session is stored before the activity is built, so its setup already finds a driver
        // id and token in SharedData.
        TestBackend.loggedIn(backend, "13800000001");
        // Granted before setup, so location work that starts with the screen finds the permission
        // already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Runs the work the activity posted during setup, so the tabs and the first fragment exist
        // when the test looks.
        TestBackend.idle();
        return main;
    }

    @Test
    public void fiveTabsEachShowsItsScreen() throws Exception {
        MainTabActivity main = open();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Titles and fragment classes are parallel arrays indexed by tab position.
        String[] titles = {"首页", "运单", "货源", "消息", "我的"};
        Class<?>[] screens = {HomePageFragment.class, WaybillFragment.class, FindCargoFragment.class, MessageFragment.class, MineFragment.class};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assertEquals(titles[i], ((TextView) tab.getCustomView().findViewById(R.id.tv_tab)).getText().toString());
            // Selecting the tab must move the pager to the same index, and the adapter's current
            // fragment is then the one on screen.
            tab.select();
            TestBackend.idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment shown = ((MainTabAdapter) pager.getAdapter()).getCurrentFragment();
            assertEquals(screens[i], shown.getClass());
            // A true user-visible hint together with a view parented to the pager shows the
            // fragment is the visible page, not just created.
            assertTrue(shown.getUserVisibleHint());
            assertTrue(shown.getView() != null && shown.getView().getParent() == pager);
            // The tab's custom view carries the selected state, not only the TabLayout.
            assertTrue(tab.getCustomView().isSelected());
        }
    }

    @Test
    public void backOncePromptsTwiceExits() throws Exception {
        MainTabActivity main = open();
        View window = main.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // This prompt is a toast with a custom view, so its text is read from
        // R.id.toast_content_tv instead of through ShadowToast.getTextOfLatestToast.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("再按一次退出应用", ((TextView) toast.findViewById(R.id.toast_content_tv)).getText().toString());
        assertFalse(main.isFinishing());

        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ExitGuard.exits(() -> window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))));
        assertTrue(main.isFinishing());
        // wasKilled shows the activity also killed its own process, besides calling System.exit.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
