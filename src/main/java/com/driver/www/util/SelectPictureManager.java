/*
 * Drives picture selection through activity results. A dialog starts either the camera, writing
 * into a new timestamped file, or the album picker; the result is turned into a path. When
 * cropping is on and a crop screen resolves, a crop round trip writes a second file. cameraFile
 * and cropFile carry those files from the request to its result, so the same manager instance must
 * receive the results of its own requests. Errors go to throwError, cancelled results are dropped
 * silently, and without a listener results are discarded.
 */
package com.driver.www.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.driver.www.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the user take a photo or pick one from the album (optionally cropped) and hands its file
 * path to a PictureSelectListener. The host passes every activity result to onActivityResult;
 * results with other request codes are ignored.
 */
public class SelectPictureManager {
    /**
     * Three distinct codes let onActivityResult pick out its own results among the host's other
     * requests.
     */
    private static final int REQUEST_CAMERA = 0x5E1;
    private static final int REQUEST_ALBUM = 0x5E2;
    private static final int REQUEST_CROP = 0x5E3;

    public interface PictureSelectListener {
        void onPictureSelect(String path);

        void throwError(Exception e);
    }

    private final Activity activity;
    private PictureSelectListener listener;
    private boolean needCrop;
    /**
     * Set when the camera starts and read when the camera's result arrives.
     */
    private File cameraFile;
    /**
     * Set only when a crop is started; the crop result reads it back.
     */
    private File cropFile;

    public SelectPictureManager(Activity activity) {
        this.activity = activity;
    }

    public void setPictureSelectListener(PictureSelectListener listener) {
        this.listener = listener;
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    /** Bottom sheet with "拍照", "从相册选择" and "取消". */
    public void showSelectPicturePopupWindow() {
        Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.dialog_select_picture);
        dialog.findViewById(R.id.select_camera_tv).setOnClickListener(v -> {
            dialog.dismiss();
            takePhoto();
        });
        dialog.findViewById(R.id.select_album_tv).setOnClickListener(v -> {
            dialog.dismiss();
            pickFromAlbum();
        });
        dialog.findViewById(R.id.select_cancel_tv).setOnClickListener(v -> dialog.dismiss());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private void takePhoto() {
        // Millisecond names keep successive photos from overwriting each other.
        cameraFile = new File(ImageTool.getPath(), System.currentTimeMillis() + ".jpg");
        try {
            FileUtils.startActionCapture(activity, cameraFile, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (RuntimeException e) {
            fail(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM && requestCode != REQUEST_CROP) {
            return;
        }
        // A cancelled camera, album or crop leaves nothing to report, so the listener is not
        // called.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The path comes from cameraFile, chosen in takePhoto, not from the returned data.
            picked(cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_ALBUM) {
            String path = data == null ? null : RealPathFromUriUtils.getRealPathFromUri(activity, data.getData());
            if (path == null) {
                fail(new FileNotFoundException("no file for the picked picture"));
            } else {
                picked(path);
            }
        } else if (listener != null) {
            // A finished crop bypasses picked, so it is never cropped a second time.
            listener.onPictureSelect(cropFile.getAbsolutePath());
        }
    }

    /** Crops first when asked to and a crop screen exists; otherwise hands the picture on as it is. */
    private void picked(String path) {
        if (needCrop) {
            try {
                cropFile = new File(ImageTool.getPath(), "crop_" + System.currentTimeMillis() + ".jpg");
                // The crop screen runs in another app, so both source and output travel as
                // FileProvider content uris with read and write grants.
                Uri source = FileProvider.getUriForFile(activity, FileUtils.AUTHORITY, new File(path));
                Uri output = FileProvider.getUriForFile(activity, FileUtils.AUTHORITY, cropFile);
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(source, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                intent.putExtra("outputFormat", "JPEG");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // When no activity handles the crop action, no request is started and the
                // uncropped path is reported below.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, REQUEST_CROP);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // A picture outside the shared folders cannot be handed to a crop screen.
            }
        }
        if (listener != null) {
            listener.onPictureSelect(path);
        }
    }

    private void fail(Exception e) {
        if (listener != null) {
            listener.throwError(e);
        }
    }
}
