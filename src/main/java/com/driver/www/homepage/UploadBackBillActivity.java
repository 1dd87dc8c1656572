/*
 * Lets a driver attach one photo of a return receipt and submit it. Tapping the placeholder asks
 * for camera and storage permission, then opens a bottom sheet offering the camera or the album.
 * The chosen picture is compressed and uploaded through the view model, and the URL the server
 * returns is kept in uploadImagePath. The send button submits that URL with credentials read from
 * SharedData. Two LiveData observers turn each request's state into loading, success or failure
 * dialogs. The fileName field links goCamera to the later camera result and to deleteImage, so it
 * must not change while the camera is open.
 */
package com.driver.www.homepage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.shinichi.library.ImagePreview;

import com.bumptech.glide.Glide;
import com.driver.www.R;
import com.driver.www.base.BaseActivity;
import com.driver.www.customerview.LoadingDialog;
import com.driver.www.entity.Status;
import com.driver.www.homepage.viewmodel.UploadBackBillViewModel;
import com.driver.www.util.FileUtils;
import com.driver.www.util.ImageTool;
import com.driver.www.util.RealPathFromUriUtils;
import com.driver.www.util.SharedData;
import com.driver.www.util.StatusBarUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 描述：上传回单页面
 */
public class UploadBackBillActivity extends BaseActivity implements View.OnClickListener{

    private ImageView addPic;
    private ImageView deleteIv;
    private RxPermissions rxPermissions;
    private Disposable perDisposable;
    private Dialog dialog;

    /**
     * Ends with a separator, so path + fileName is the full DCIM path the camera writes to and
     * deleteImage removes.
     */
    private String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator;

    /**
     * Set to a millisecond timestamp plus ".jpg" by both goCamera and goAlbums, for example 12345
     * gives 12345.jpg; only the camera flow reads it back.
     */
    private String fileName;
    /**
     * Absolute path of the compressed local copy; after a successful upload it feeds the thumbnail
     * and the full-screen preview.
     */
    private String imgPath;
    /**
     * These request codes let onActivityResult tell camera results from album results.
     */
    public static final int CAMERA_REQUEST = 11;
    public static final int FROM_ALBUM = 16;
    public static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Server URL of the uploaded image; the send button refuses to submit while it is null or
     * empty.
     */
    private String uploadImagePath;

    private UploadBackBillViewModel viewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_bill_layout);
        StatusBarUtil.StatusBarDarkMode(this);
        setTopBarLeftBackBtn();
        setTopBarTitle("回传信息");
        setStatusView(R.color.top_bar_blue);

        viewModel = ViewModelProviders.of(this).get(UploadBackBillViewModel.class);

        addPic = findViewById(R.id.upload_pic_imgv);
        deleteIv = findViewById(R.id.delete_iv);
        // The first tap starts the permission and chooser flow; a successful upload later replaces
        // this listener with a preview action.
        addPic.setOnClickListener((v)->{
            getPermission();
        });
        rxPermissions = new RxPermissions(this);
        Button sendBtn = findViewById(R.id.bottom_send_btn);
        // Send clicks go to onClick, which also handles the rows of the photo sheet.
        sendBtn.setOnClickListener(UploadBackBillActivity.this);

        initViewModel();
    }

    private void initViewModel(){
        // Maps the image upload's LOADING, SUCCESS and ERROR states to dialogs; null resources are
        // ignored.
        viewModel.imgLiveData.observe(this, resource -> {
            if(resource != null){
                if(resource.status == Status.SUCCESS){
                    setDialogSuccess("图片上传成功");
                    Glide.with(UploadBackBillActivity.this)
                            .load(imgPath)
                            .into(addPic);
                    // Once an image is uploaded, tapping it opens a preview instead of picking a
                    // new photo; the delete icon undoes this.
                    addPic.setOnClickListener((v)-> showBigImage(imgPath));
                    deleteIv.setVisibility(View.VISIBLE);
                    deleteIv.setOnClickListener((v)->{
                        addPic.setImageResource(R.mipmap.ic_camera_big);
                        deleteIv.setVisibility(View.GONE);
                        // Clearing the URL makes the send button prompt for a photo again, and the
                        // listener below restores the original pick flow.
                        uploadImagePath = null;
                        addPic.setOnClickListener((v2)-> UploadBackBillActivity.this.getPermission());
                    });
                    // The URL is replaced only when the response has data; otherwise
                    // uploadImagePath keeps its previous value.
                    if(resource.data != null)
                        uploadImagePath = resource.data.getUrl();
                }else if(resource.status == Status.ERROR){
                    setDialogFailed("图片上传失败");
                }else if(resource.status == Status.LOADING){
                    showLoadingDialog("图片上传中...");
                }
            }
        });
        // Tracks the final submission; on success the screen closes only when the success dialog
        // is dismissed, so the user sees the result first.
        viewModel.backBillLiveData.observe(this,resource -> {
            if(resource != null){
                if(resource.status == Status.SUCCESS){
                    setDialogSuccess("上传成功", new LoadingDialog.OnAnimEndListener() {
                        @Override
                        public void onAnimEnd(LoadingDialog dialog) {
                        }

                        @Override
                        public void onDismiss(LoadingDialog dialog) {
                            // RESULT_OK tells the launching screen that the receipt was submitted.
                            UploadBackBillActivity.this.setResult(RESULT_OK);
                            UploadBackBillActivity.this.finish();
                        }
                    });

                }else if(resource.status == Status.ERROR){
                    setDialogFailed("上传失败");
                    showToast(resource.msg);
                }else if(resource.status == Status.LOADING){
                    showLoadingDialog("上传中...");
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    public void showTakePhotoDialog() {
        // Each call builds a new dialog and stores it in the field, so onClick dismisses the most
        // recently shown sheet.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.popupwindow_photo, null);
        RelativeLayout cRe = v.findViewById(R.id.pop_camera_re);
        RelativeLayout pRe = v.findViewById(R.id.pop_album_re);
        RelativeLayout cancel = v.findViewById(R.id.pop_cancel_relative);
        cRe.setOnClickListener(this);
        pRe.setOnClickListener(this);
        cancel.setOnClickListener(this);

        dialog.setContentView(v);
        Window window = dialog.getWindow();
        // 设置显示动画
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams wl = window.getAttributes();
            // Full width, content height and gravity BOTTOM make the dialog appear as an action
            // sheet at the bottom of the screen.
            wl.width = WindowManager.LayoutParams.FILL_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.y = 0;
            window.setAttributes(wl);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
        }
        dialog.show();
    }

    /**
     * 跳转到照相
     */
    public void goCamera(int requestCode) {
        fileName = System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//针对aandroid7.0权限升级问题,Uri.file的访问方式被禁止了
            FileUtils.startActionCapture(UploadBackBillActivity.this, new File(path +fileName), requestCode);
        }else{//Android 6.0以下的系统不受影响，并且相机需要写入文件好像还是得需要写sd卡权限
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path + fileName)));
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 删除拍照生成的原图，并通知媒体库更新
     */
    public void deleteImage() {
        // 执行照片删除
        File file = new File(path + fileName);
        // If the file cannot be deleted, the media store entry and the rescan are left alone.
        if (!file.delete()) {
            return;
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 删除图片
        getContentResolver().delete(uri, MediaStore.Images.Media.DATA + "=?", new String[]{path + fileName});
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(file));
        sendBroadcast(scannerIntent);
    }

    /**
     * 打开相册选择图片
     */
    private void goAlbums(){
        // Only the timestamp name is updated here; the album flow compresses the resolved real
        // path and never reads fileName.
        fileName = System.currentTimeMillis() + ".jpg";
        Intent intentPhoto = new Intent(Intent.ACTION_GET_CONTENT, null);
        intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        startActivityForResult(intentPhoto, FROM_ALBUM);
    }

    /**
     * 检查动态授权是否开启了相机权限
     */
    public void getPermission() {
        // requestEachCombined emits one combined result, and granted is true only when both
        // permissions are granted. On denial, a dialog offers this app's system settings page. The
        // subscription is kept so onDestroy can dispose it.
        perDisposable = rxPermissions.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    if (!permission.granted) {
                        showAlertDlg("使用拍照功能，请开启拍照和读取手机储存权限", R.string.set, (v) -> {
                            removeAlertDlg();
                            Intent intent = new Intent();
                            // 跳到应用设置
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }, R.string.refuse, (v) -> removeAlertDlg(), true);
                    } else {
                        showTakePhotoDialog();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only camera results delete a source file. After the compressed copy is handed to the
        // upload, or when compression fails, the full-size shot in DCIM is removed. Album picks
        // keep the user's original untouched.
        if (requestCode == CAMERA_REQUEST) {//拍照
            if (resultCode == RESULT_OK) {
                // Luban writes the compressed copy into ImageTool.getPath(); ignoreBy(100) sets
                // the size in KB below which compression is skipped.
                Luban.with(this)
                        .load(path + fileName)
                        .ignoreBy(100)
                        .setTargetDir(ImageTool.getPath())
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                // The compressed copy is uploaded, and the full-size camera
                                // original is deleted on success and on failure alike.
                                imgPath = file.getAbsolutePath();
                                viewModel.uploadImg(imgPath);
                                deleteImage();
                            }

                            @Override
                            public void onError(Throwable e) {
                                showToast("照片压缩失败");
                                deleteImage();
                            }
                        }).launch();
            }
        } else if (requestCode == FROM_ALBUM) {//相册
            if (resultCode == RESULT_OK && null != data) {
                // Converts the returned content URI to a file path; when no path can be resolved,
                // the pick is dropped without a message.
                String realPath = RealPathFromUriUtils.getRealPathFromUri(this, data.getData());
                if(realPath == null)
                    return ;
                Luban.with(this)
                        .load(realPath)
                        .ignoreBy(100)
                        .setTargetDir(ImageTool.getPath())
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // Album images are only compressed and uploaded; the source file
                                // is never deleted.
                                imgPath = file.getAbsolutePath();
                                viewModel.uploadImg(imgPath);
                            }

                            @Override
                            public void onError(Throwable e) {
                                showToast("照片压缩失败");
                            }
                        }).launch();
            }
        }
    }

    /**
     * Opens a full-screen viewer with a single image, starting at index 0.
     */
    private void showBigImage(String imageUrl){
        ImagePreview.getInstance()
                .setContext(this)

                .setIndex(0)
                .setImage(imageUrl)

                .start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pop_camera_re:
                // The camera or album is launched before the sheet is dismissed, and each branch
                // dismisses the sheet.
                goCamera(CAMERA_REQUEST);
                dialog.dismiss();
                break;
            case R.id.pop_album_re:
                goAlbums();
                dialog.dismiss();
                break;
            case R.id.pop_cancel_relative:
                dialog.dismiss();
                break;
            case R.id.bottom_send_btn:
                // The send button is blocked until an image upload has succeeded and set the URL.
                if(TextUtils.isEmpty(uploadImagePath)){
                    showToast("请先上传回单照片");
                    return;
                }
                // Phone, IMEI, token and driver id come from SharedData and are sent with the
                // image URL; the outcome arrives through backBillLiveData.
                viewModel.uploadBackBill(SharedData.getInstance().getString("user_phone"),SharedData.getInstance().getString("_imei"),
                        SharedData.getInstance().getString("driver_token"),SharedData.getInstance().getString("driver_id"),uploadImagePath);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending permission result from calling back into a destroyed activity.
        if(perDisposable != null)
            perDisposable.dispose();
    }
}
