/*
 * Drives the home tab's two report flows end to end on Robolectric against a test backend: the
 * receipt, sent from a screen started for a result, and the exception report, sent from a screen
 * started with a plain start. Each test opens the main screen with one waybill and taps send with
 * each required input missing in turn, checking each validation toast. It then supplies the
 * missing input and reads the backend's waybill record to check what arrived, including the stored
 * photo upload.
 */
package com.driver.www.homepage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.TestBackend;
import com.driver.www.entity.OrderInfo;
import com.driver.www.entity.Resource;
import com.driver.www.entity.Status;
import com.driver.www.homepage.viewmodel.UploadExceptionViewModel;
import com.driver.www.searchlocation.activity.LocationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The home tab's reports: the receipt and the exception report, each with its photo. */
@RunWith(RobolectricTestRunner.class)
public class HomeReportsTest extends HomeTestBase {

    @Test
    public void receiptPhotoIsUploadedAndSentThenHomeReloadsAndCompletes() throws Exception {
        // With no receipt on record yet, tapping complete opens the receipt screen for a result,
        // which startedForResult below checks against the expected class and builds.
        open(waybill("YD1", "已到站"));
        tap(R.id.complete_lin);
        UploadBackBillActivity bill = startedForResult(main, UploadBackBillActivity.class);
        // Sending with no photo attached is refused with a validation toast.
        tap(bill.findViewById(R.id.bottom_send_btn));
        assertEquals("请先上传回单照片", toast());

        // Camera and storage are granted first; the photo tap then shows a chooser dialog whose
        // album entry starts a pick for a result.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(bill.findViewById(R.id.upload_pic_imgv));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.pop_album_re));
        File photo = photo();
        // -1 is Activity.RESULT_OK; the photo's file URI goes back as the picked image on the same
        // request the album entry started.
        shadowOf(bill).receiveResult(shadowOf(bill).getNextStartedActivityForResult().intent, -1, picked(photo));
        View delete = bill.findViewById(R.id.delete_iv);
        // The delete icon turning visible is the sign the test waits on that the screen has taken
        // the photo in.
        TestBackend.waitFor(() -> delete.getVisibility() == View.VISIBLE);

        tap(bill.findViewById(R.id.bottom_send_btn));
        // Sending runs asynchronously, so the test polls the backend record until the enclosure
        // path appears, then checks the stored upload holds exactly the JPEG's bytes and the
        // receipt status became 1.
        TestBackend.waitFor(() -> server("YD1").has("returnedReceiptEnclosure"));
        String path = server("YD1").get("returnedReceiptEnclosure").getAsString();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.upload(path));
        assertEquals(1, server("YD1").get("returnedReceiptStatus").getAsInt());
        // The screen closes only after its result dialog times out, so waitClosed idles the looper
        // in 2-second steps before the result is handed back to main.
        waitClosed(bill);
        returnResult(main, bill);

        // Handing the result back makes the home tab reload; the wait passes once the refreshed
        // list's first order reports receipt status 1.
        TestBackend.waitFor(() -> {
            Resource<List<OrderInfo>> reloaded = home().viewModel.refreshLiveData.getValue();
            return reloaded != null && reloaded.data != null && reloaded.data.get(0).getReturnedReceiptStatus() == 1;
        });
        tap(R.id.complete_lin); // with the receipt in, completing is a step on the server
        // Completion shows twice: the backend record's status changes, and with its only waybill
        // done the home tab falls back to its empty layout.
        TestBackend.waitFor(() -> "已完成".equals(status("YD1")));
        TestBackend.waitFor(() -> shown(R.id.no_order_layout));
    }

    @Test
    public void exceptionReportReachesTheServerWithItsWaybill() throws Exception {
        open(waybill("YD1", "运输中"));
        tap(R.id.send_exception_tv);
        // Here the report screen is started with a plain start, not for a result, so it is built
        // straight from the next started intent.
        UploadExceptionActivity report = (UploadExceptionActivity) org.robolectric.Robolectric
                .buildActivity(UploadExceptionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View upload = report.findViewById(R.id.upload_btn);
        tap(upload);
        // The screen validates in a fixed order, location, then exception type, then a photo; each
        // upload tap below meets the next missing field.
        assertEquals("请先选择位置", toast());

        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // The location picker lists places near the position set in open(); exactly one row is
        // expected, and the first row is chosen and returned.
        tap(report.findViewById(R.id.location_tv));
        LocationActivity picker = startedForResult(report, LocationActivity.class);
        ListView places = picker.findViewById(R.id.location_lv);
        TestBackend.waitFor(() -> places.getCount() == 1);
        places.performItemClick(null, 0, 0);
        returnResult(report, picker);
        assertEquals("北京市北京市朝阳区", ((TextView) report.findViewById(R.id.location_tv)).getText().toString());
        tap(upload);
        assertEquals("请先选择异常类型", toast());

        tap(report.findViewById(R.id.choose_ex_type_re));
        // the loading dialog shows first; the type picker follows once the server's list arrives
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv) != null);
        // The number picker is reached as the second child of the confirm button's grandparent, so
        // a change to the dialog's layout breaks the next line. Value 1 is the second entry of the
        // dictionary set in open(), typeNumber 2, which the text check and the sent exceptionType
        // both confirm.
        Dialog types = ShadowDialog.getLatestDialog();
        ((NumberPicker) ((android.view.ViewGroup) types.findViewById(R.id.confirm_tv).getParent().getParent()).getChildAt(1)).setValue(1);
        tap(types.findViewById(R.id.confirm_tv));
        assertEquals("货物破损", ((TextView) report.findViewById(R.id.ex_tv)).getText().toString());
        tap(upload);
        assertEquals("请上传一张照片", toast());

        tap(report.findViewById(R.id.add_pic01));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.select_album_tv));
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, -1, picked(photo()));
        // A one-element array lets the lambda keep the latest image upload state; observeForever
        // needs no lifecycle owner, and the wait passes only on SUCCESS, so the report is sent
        // after the photo upload finished.
        Resource<?>[] uploaded = new Resource<?>[1];
        ViewModelProviders.of(report).get(UploadExceptionViewModel.class).imgLiveData.observeForever(r -> uploaded[0] = r);
        TestBackend.waitFor(() -> uploaded[0] != null && uploaded[0].status == Status.SUCCESS);
        ((TextView) report.findViewById(R.id.content_edit)).setText("左后轮爆胎");
        tap(upload);
        TestBackend.waitFor(() -> server("YD1").has("exceptions"));
        JsonObject sent = server("YD1").getAsJsonArray("exceptions").get(0).getAsJsonObject();
        assertEquals("2", sent.get("exceptionType").getAsString());
        assertEquals("左后轮爆胎", sent.get("exceptionContent").getAsString());
        // The position is sent as latitude then longitude from the device location, here
        // 39.91,116.45.
        assertEquals(LAT + "," + LNG, sent.get("reportingPosition").getAsString());
        assertTrue(backend.upload(sent.get("photo").getAsString()) != null);
        // Success shows as the screen finishing itself, followed by a toast.
        TestBackend.waitFor(report::isFinishing);
        assertEquals("上传成功", toast());
    }
}
