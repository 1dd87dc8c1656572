/*
 * Robolectric tests of GuideActivity. One test resolves the launcher intent to it and drags past
 * the fourth guide page to reach LoginActivity. The other checks that recreating the activity does
 * not exit and that two Back presses do. ExitGuard catches the System.exit from the second Back so
 * the JVM survives, while ShadowProcess records the process kill and ShadowToast records the first
 * press's prompt.
 */
package com.driver.www.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.driver.www.ExitGuard;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen: four guide pages, then login; Back twice exits, a configuration change does not. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /**
     * Resolves the launcher intent first, so the test fails if the manifest stops naming
     * GuideActivity as launcher, then starts the activity with that same intent.
     */
    private static GuideActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(GuideActivity.class.getName(), launcher.activityInfo.name);
        return Robolectric.buildActivity(GuideActivity.class, main).setup().get();
    }

    /**
     * True only when every page view the pager currently holds has a drawable on its R.id.iv
     * image; pages the pager has not created yet are not checked.
     */
    private static boolean pagesShowPictures(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) pager.getChildAt(i).findViewById(R.id.iv)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void fourPagesThenDragPastLastOpensLogin() {
        GuideActivity guide = launch();
        ViewPager pager = guide.findViewById(R.id.guild_vp);
        assertEquals(4, pager.getAdapter().getCount());
        // Each page is selected without animation and then waited on, since its picture may be set
        // after the page view exists.
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            TestBackend.waitFor(() -> pagesShowPictures(pager));
        }
        assertFalse(guide.isFinishing());

        // Dragging left by half the pager's width on the last page has no further page to show,
        // and the activity answers by starting login and finishing.
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(-pager.getWidth() / 2f);
        pager.endFakeDrag();
        // Lets posted page-change callbacks run before the started intent is read.
        TestBackend.idle();

        Intent next = shadowOf(guide).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backOncePromptsTwiceExits() {
        // A configuration change (another language, say) makes the screen anew; the app stays.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        // recreate runs inside ExitGuard, so a System.exit during teardown fails the assertion
        // instead of ending the JVM.
        assertFalse(ExitGuard.exits(controller::recreate));
        GuideActivity guide = controller.get();
        View window = guide.getWindow().getDecorView();
        // Back is sent as a down/up pair through the decor view, the way a real key press reaches
        // the activity.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(guide.getString(R.string.touch_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(guide.isFinishing());

        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Only the second key-up is expected to call System.exit, so only it runs inside the
        // guard; the key-down before it must not exit.
        assertTrue(ExitGuard.exits(() -> window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))));
        assertTrue(guide.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
