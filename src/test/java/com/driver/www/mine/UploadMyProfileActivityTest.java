/*
 * Runs UploadMyProfileActivity against a seeded test backend under Robolectric. The main test
 * presses the next button at every stage and expects each identity check in turn. It then uploads
 * five photos through MineSteps, sends the profile, and confirms that the server row changed and a
 * reopened screen is under review. A second test delivers an album photo after recreation. A third
 * seeds one approved and one refused profile, switching login between them. It checks locked
 * fields, the sketch dialog and the refused state that asks for a new upload. open waits for the
 * loading result each time the screen is built, since the profile is fetched on creation.
 */
package com.driver.www.mine;

import static com.driver.www.mine.MineSteps.check;
import static com.driver.www.mine.MineSteps.date;
import static com.driver.www.mine.MineSteps.result;
import static com.driver.www.mine.MineSteps.tap;
import static com.driver.www.mine.MineSteps.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.activity.ShowSketchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Identity papers: every check, the upload, the review state the server holds. */
@RunWith(RobolectricTestRunner.class)
public class UploadMyProfileActivityTest {

    /**
     * Builds the screen, then blocks until its loading dialog shows expected, the message the
     * profile fetch ends with.
     */
    private static UploadMyProfileActivity open(String expected) {
        UploadMyProfileActivity a = Robolectric.buildActivity(UploadMyProfileActivity.class).setup().get();
        assertEquals(expected, result());
        return a;
    }

    private static void type(UploadMyProfileActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void everyCheckThenUploadThenUnderReview() throws Exception {
        Backend backend = TestBackend.start(TestBackend.data("{}"));
        TestBackend.loggedIn(backend, "13800000009");
        MineSteps.grantCamera();
        // With an empty seed the fetch still succeeds and leaves the form empty.
        UploadMyProfileActivity a = open("加载成功");
        View next = a.findViewById(R.id.next_btn);
        check(next, "请输入姓名");
        type(a, R.id.user_name_edit, "赵师傅");
        int toasts = ShadowToast.shownToastCount();
        tap(next);
        // With a name but no ID card number, pressing next shows no toast at all; only the count
        // proves this.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The two numbers differ only in the last character, and only the second passes the ID
        // card check.
        type(a, R.id.idcard_edit, "110101198506123011");
        check(next, "请输入正确的身份证号码");
        type(a, R.id.idcard_edit, "110101198506123010");
        // A seven-digit contact number is rejected; the eleven-digit one below passes.
        type(a, R.id.emergency_contact_edit, "1390000");
        check(next, "请输入正确的手机号码");
        type(a, R.id.emergency_contact_edit, "13900000001");
        check(next, "请输入您的从业资格证证件号码");
        type(a, R.id.eqc_number_edit, "CY0001");
        check(next, "请选择道路运输证有效期开始时间");
        date(a.findViewById(R.id.eqc_valid_start_lin), 2024, 5, 1);
        check(next, "请选择道路运输证有效期终止时间");
        date(a.findViewById(R.id.eqc_valid_end_lin), 2024, 4, 30);
        // The chosen day is shown as zero-padded year-month-day: picking 2024, 4, 30 reads
        // "2024-04-30".
        assertEquals("2024-04-30", ((TextView) a.findViewById(R.id.eqc_valid_end_tv)).getText().toString());
        // The end falls a day before the start, so the range check fires.
        check(next, "终止时间不能早于开始时间");
        date(a.findViewById(R.id.eqc_valid_end_lin), 2030, 5, 1);
        // Slots and messages pair by index; each press names the first slot still missing its
        // photo.
        int[] slots = {R.id.add_idcard_front_iv, R.id.add_idcard_reverse_iv, R.id.add_driving_license_iv, R.id.add_eqc_license_iv, R.id.add_license_iv};
        String[] missing = {"请上传身份证正面照片", "请上传身份证反面照片", "请上传驾驶证照片", "请上传从业资格证照片", "请上传手持身份证照片"};
        for (int i = 0; i < slots.length; i++) {
            check(next, missing[i]);
            upload(a, a.findViewById(slots[i]));
        }
        tap(next);
        assertEquals("上传成功", result());
        assertTrue(a.isFinishing());
        // The name typed on the form ends up in the server's driver row.
        assertEquals("赵师傅", backend.driverByPhone("13800000009").name);

        UploadMyProfileActivity again = open("加载成功");
        assertEquals(View.GONE, again.findViewById(R.id.no_upload_layout).getVisibility());
        assertEquals("您的资料正在审核中", ((TextView) again.findViewById(R.id.audit_status_tv)).getText().toString());
    }

    @Test
    public void photoBackAfterRecreationIsDroppedThenPickedAgain() throws Exception {
        TestBackend.loggedIn(TestBackend.start(TestBackend.data("{}")), "13800000009");
        MineSteps.grantCamera();
        ActivityController<UploadMyProfileActivity> screen = Robolectric.buildActivity(UploadMyProfileActivity.class).setup();
        assertEquals("加载成功", result());
        UploadMyProfileActivity again = MineSteps.albumAfterRecreate(screen, R.id.add_idcard_front_iv);
        // The rebuilt screen fetches the profile again, so its loading dialog has to be awaited
        // once more.
        assertEquals("加载成功", result());
        upload(again, again.findViewById(R.id.add_idcard_front_iv));
    }

    @Test
    public void approvedShowLockedRefusedAskAgain() {
        // Two profiles: auditorIdentifi 1 is shown approved and locked, and -1 is shown as
        // refused.
        Backend backend = TestBackend.start(TestBackend.data("{\"profiles\": ["
                + "{\"phone\": \"13800000001\", \"identity\": {\"dirverName\": \"张师傅\", \"identityCard\": \"110101198506123010\", \"EQCNumber\": \"CY1\", \"validityStartDate\": \"2020-01-01\", \"validityEndDate\": \"2030-01-01\", \"icImage\": \"sample/ic.jpg\", \"icSideImage\": \"sample/ic_side.jpg\", \"ichImage\": \"sample/ich.jpg\", \"dcImage\": \"sample/dc.jpg\", \"EQCImage\": \"sample/eqc.jpg\", \"auditorIdentifi\": 1}},"
                + "{\"phone\": \"13800000002\", \"identity\": {\"dirverName\": \"王师傅\", \"icSideImage\": \"b.jpg\", \"auditorIdentifi\": -1}}]}"));
        TestBackend.loggedIn(backend, "13800000001");
        UploadMyProfileActivity a = open("加载成功");
        EditText name = a.findViewById(R.id.user_name_edit);
        assertEquals("张师傅", name.getText().toString());
        // Approved fields are made non-focusable and photo slots non-clickable, so nothing can be
        // changed.
        assertFalse(name.isFocusable());
        assertEquals("2030-01-01", ((TextView) a.findViewById(R.id.eqc_valid_end_tv)).getText().toString());
        assertFalse(a.findViewById(R.id.add_idcard_front_iv).isClickable());
        // The five photos come from the stand-in's photo store.
        for (int slot : new int[]{R.id.add_idcard_front_iv, R.id.add_idcard_reverse_iv, R.id.add_driving_license_iv, R.id.add_license_iv, R.id.add_eqc_license_iv}) {
            // Each of the five pictures loads in the background from the server's photo store.
            TestBackend.waitFor(() -> ((ImageView) a.findViewById(slot)).getDrawable() != null);
        }
        assertEquals(View.GONE, a.findViewById(R.id.next_btn).getVisibility());
        tap(a.findViewById(R.id.idcard_front_sketch_tv));
        // The sketch is shown as a dialog fragment under this tag.
        Fragment sketch = a.getSupportFragmentManager().findFragmentByTag("BaseDialogFragment");
        assertTrue(sketch instanceof ShowSketchFragment && sketch.isAdded());
        tap(sketch.getView().findViewById(R.id.parent_content));
        // Tapping the sketch's content removes the fragment, so the tag no longer finds it.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("BaseDialogFragment"));

        // Switching the session to the refused driver; the next open fetches that driver's
        // profile.
        TestBackend.loggedIn(backend, "13800000002");
        UploadMyProfileActivity refused = open("审核未通过,请重新上传");
        assertEquals(View.VISIBLE, refused.findViewById(R.id.no_upload_layout).getVisibility());
        // Although the server row has a name, a refused profile leaves the form empty for a fresh
        // upload.
        assertEquals("", ((EditText) refused.findViewById(R.id.user_name_edit)).getText().toString());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.next_btn).getVisibility());
    }
}
