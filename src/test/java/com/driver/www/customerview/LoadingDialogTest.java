/*
 * Robolectric tests of LoadingDialog timing and of the progress dialog in BaseActivity and
 * BaseFragment. Time moves only through the main looper's idleFor, so the 500 ms delay is checked
 * from both sides: nothing has run at 400 ms, and both callbacks have run by 600 ms.
 */
package com.driver.www.customerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.base.BaseActivity;
import com.driver.www.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A result shown in the loading dialog ends it after the delay, telling onAnimEnd then onDismiss; a base screen shows one progress dialog at a time. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void resultClosesAfterDelay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = LoadingDialog.showDialog(activity, "登录中...");
        assertTrue(dialog.isShowing());
        List<String> calls = new ArrayList<>();
        // Each callback records whether the dialog was still showing, which fixes the order:
        // onAnimEnd while it is shown, onDismiss after it has closed.
        dialog.setSuccess("登录成功", 500, new LoadingDialog.OnAnimEndListener() {
            @Override
            public void onAnimEnd(LoadingDialog d) {
                calls.add("animEnd " + d.isShowing());
            }

            @Override
            public void onDismiss(LoadingDialog d) {
                calls.add("dismiss " + d.isShowing());
            }
        });
        assertEquals("登录成功", ((TextView) dialog.findViewById(R.id.loading_message_tv)).getText().toString());
        // 400 ms is still inside the 500 ms delay, so no callback may have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(calls.isEmpty());
        // Another 200 ms takes the clock to 600 ms, past the 500 ms mark, so both callbacks have
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[animEnd true, dismiss false]", calls.toString());

        // Shown again for a new request, a failure without listener closes it the same way.
        dialog.setMessage("发送中...");
        // The same instance is shown again after dismissal, and a null listener must not stop it
        // from closing.
        dialog.show();
        dialog.setFailed("发送失败", 500, null);
        // 600 ms passes the 500 ms delay in a single step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void baseScreensKeepOneProgressDialog() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.showLoadingDialog();
        Dialog first = ShadowDialog.getLatestDialog();
        // The second call must replace the first dialog instead of stacking another: the first one
        // is closed and the latest one is showing.
        activity.showLoadingDialog(true);
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A fragment not attached to a screen shows nothing, and does not crash.
        new BaseFragment().showProgressDlg();
    }
}
