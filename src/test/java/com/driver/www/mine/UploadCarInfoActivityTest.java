/*
 * Runs UploadCarInfoActivity against a seeded test backend under Robolectric. The main test
 * presses the upload button at every stage and expects each validation message in a fixed order.
 * It fills the car type from the server dictionary, the dates and four photo uploads through
 * MineSteps. It then sends the form and reopens the screen to see it under review. A second test
 * delivers an album photo after recreation and then uploads again. The third seeds an approved
 * vehicle and checks that fields are locked and that each photo opens full screen. Each test
 * starts its own backend and login first, because the screen loads the profile as soon as it
 * opens.
 */
package com.driver.www.mine;

import static com.driver.www.mine.MineSteps.check;
import static com.driver.www.mine.MineSteps.date;
import static com.driver.www.mine.MineSteps.result;
import static com.driver.www.mine.MineSteps.tap;
import static com.driver.www.mine.MineSteps.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.driver.backend.Backend;
import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cc.shinichi.library.ImagePreview;

/** Vehicle papers: every check in order, the car type list, the upload, the review state. */
@RunWith(RobolectricTestRunner.class)
public class UploadCarInfoActivityTest {

    private static String text(UploadCarInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void everyCheckThenUploadThenUnderReview() throws Exception {
        // The dictionary holds two car types; the picker lists them in this order, so index 1 is
        // the flat truck.
        Backend backend = TestBackend.start(TestBackend.data("{\"dictionary\": {\"carType\": [{\"carType\": \"厢式货车\"}, {\"carType\": \"平板车\"}]}}"));
        TestBackend.loggedIn(backend, "13800000009");
        // The stored plate is cleared so the final assertion proves the upload wrote the new plate
        // into storage.
        SharedData.getInstance().set("plate_number", "");
        MineSteps.grantCamera();
        UploadCarInfoActivity a = Robolectric.buildActivity(UploadCarInfoActivity.class).setup().get();
        View upload = a.findViewById(R.id.upload_btn);
        // Each press shows only the first failing check, so filling one field at a time walks the
        // checks in their fixed order.
        check(upload, "请输入车牌号");
        ((EditText) a.findViewById(R.id.car_num_edit)).setText("津B54321");
        check(upload, "请选择车型");
        tap(a.findViewById(R.id.car_type_lin));
        // The car type list comes from the server, so the picker's confirm button only exists once
        // that answer has arrived.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Value 1 selects the second dictionary entry, which the next assertion reads back.
        MineSteps.find(picker.getWindow().getDecorView(), NumberPicker.class, null).setValue(1);
        tap(picker.findViewById(R.id.confirm_tv));
        assertEquals("平板车", text(a, R.id.car_type_tv));
        check(upload, "请输入道路运输证证件号码");
        ((EditText) a.findViewById(R.id.road_license_number_edit)).setText("YS120001");
        check(upload, "请选择道路运输证有效期开始时间");
        date(a.findViewById(R.id.road_valid_start_lin), 2024, 5, 1);
        check(upload, "请选择道路运输证有效期终止时间");
        date(a.findViewById(R.id.road_valid_end_lin), 2024, 5, 1);
        // End equal to start, both on 1 May 2024, is already rejected: the end must be strictly
        // later than the start.
        check(upload, "终止时间不能早于开始时间");
        date(a.findViewById(R.id.road_valid_end_lin), 2028, 5, 1);
        // Slots and messages pair by index: the check names the first slot still empty, and
        // uploading it moves on to the next.
        int[] slots = {R.id.add_license_front_iv, R.id.add_road_license_iv, R.id.add_insurance_iv, R.id.mancar_iv};
        String[] photos = {"请上传行驶证照片", "请上传道路运输证照片", "请上传保险单照片", "请上传人车照片"};
        for (int i = 0; i < slots.length; i++) {
            check(upload, photos[i]);
            upload(a, a.findViewById(slots[i]));
        }
        int[] edits = {R.id.car_length_edit, R.id.car_width_edit, R.id.car_height_edit, R.id.car_tonnage_edit, R.id.car_tareWeight_edit};
        String[] sizes = {"请输入车长", "请输入车宽", "请输入车高", "请输入核定载重", "请输入车辆总重"};
        // The five size fields are checked in this order; "4.2" fills each so the loop can go on
        // to the next message.
        for (int i = 0; i < edits.length; i++) {
            check(upload, sizes[i]);
            ((EditText) a.findViewById(edits[i])).setText("4.2");
        }
        tap(upload);
        // result waits for the loading dialog's outcome and then lets the dialog close.
        assertEquals("上传成功", result());
        assertTrue(a.isFinishing());
        // A successful upload stores the typed plate locally, replacing the empty value set above.
        assertEquals("津B54321", SharedData.getInstance().getString("plate_number"));

        // A fresh screen reads back the record just sent, whose review state is pending.
        UploadCarInfoActivity again = Robolectric.buildActivity(UploadCarInfoActivity.class).setup().get();
        assertEquals("加载成功", result());
        // The empty-form layout is hidden once the server holds a record.
        assertEquals(View.GONE, again.findViewById(R.id.no_upload_layout).getVisibility());
        assertEquals("您的资料正在审核中", text(again, R.id.audit_status_tv));
    }

    @Test
    public void photoBackAfterRecreationIsDroppedThenPickedAgain() throws Exception {
        TestBackend.loggedIn(TestBackend.start(TestBackend.data("{}")), "13800000009");
        SharedData.getInstance().set("plate_number", "");
        MineSteps.grantCamera();
        // Recreation happens while the album is open; the returned photo reaches the rebuilt
        // screen.
        UploadCarInfoActivity again = MineSteps.albumAfterRecreate(Robolectric.buildActivity(UploadCarInfoActivity.class).setup(), R.id.mancar_iv);
        // A normal pick on the rebuilt screen must still end with the upload success toast.
        upload(again, again.findViewById(R.id.mancar_iv));
    }

    @Test
    public void approvedShowLockedWithPhotosFullScreen() {
        // auditorIdentifi 1 is the approved state the test expects to be shown read-only.
        Backend backend = TestBackend.start(TestBackend.data("{\"profiles\": [{\"phone\": \"13800000001\", \"vehicle\": {"
                + "\"plateNumber\": \"京A12345\", \"carType\": \"厢式货车\", \"roadNumber\": \"YS1\", \"validityStartDate\": \"2020-01-01\", \"validityEndDate\": \"2030-01-01\","
                + "\"drivingLicensePhoto\": \"sample/dl.jpg\", \"transportCardPhoto\": \"sample/tc.jpg\", \"insuranceCardPhoto\": \"sample/ins.jpg\", \"carBodyPhoto\": \"sample\\\\body.jpg\","
                + "\"carLength\": \"4.2\", \"carWidth\": \"2.1\", \"carHeight\": \"2.3\", \"tonnage\": \"2\", \"tareWeight\": \"4.5\", \"auditorIdentifi\": 1}}]}"));
        TestBackend.loggedIn(backend, "13800000001");
        SharedData.getInstance().set("plate_number", "京A12345");
        UploadCarInfoActivity a = Robolectric.buildActivity(UploadCarInfoActivity.class).setup().get();
        assertEquals("加载成功", result());
        assertEquals("京A12345", text(a, R.id.car_num_edit));
        // Approved fields are made non-focusable so they cannot be edited.
        assertFalse(a.findViewById(R.id.car_num_edit).isFocusable());
        assertEquals("厢式货车", text(a, R.id.car_type_tv));
        assertEquals("2030-01-01", text(a, R.id.road_valid_end_tv));
        // Nothing can be resubmitted while approved, so the upload button is gone.
        assertEquals(View.GONE, a.findViewById(R.id.upload_btn).getVisibility());
        // Each photo comes from the stand-in's photo store, in its slot and full-screen.
        for (int slot : new int[]{R.id.add_license_front_iv, R.id.add_road_license_iv, R.id.add_insurance_iv, R.id.mancar_iv}) {
            // Each slot's picture loads in the background, so it is awaited before tapping.
            TestBackend.waitFor(() -> ((ImageView) a.findViewById(slot)).getDrawable() != null);
            tap(a.findViewById(slot));
            // The full-screen preview is the dialog held by the ImagePreview singleton.
            Dialog preview = ImagePreview.getInstance().getDialog();
            assertTrue(preview.isShowing());
            TestBackend.waitFor(() -> MineSteps.find(preview.getWindow().getDecorView(), ImageView.class, null).getDrawable() != null);
            // Dismissed before the next slot, so each pass checks a preview that its own tap
            // opened.
            preview.dismiss();
        }
    }
}
