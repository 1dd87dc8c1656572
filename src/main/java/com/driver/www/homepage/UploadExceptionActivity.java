/*
 * Lets a driver report an exception on an order by picking a location, choosing an exception type
 * from a server list, attaching one photo, typing a description and then submitting. Taps go
 * through onClick to permission requests, the location screen (request code 2002), the picture
 * popup or UploadExceptionViewModel calls. Results come back through three LiveData observers,
 * which toggle the progress dialog and fill the fields location, exceptionType and
 * uploadImagePath. A photo is compressed with Luban and uploaded at once, and its returned URL is
 * kept for the final submit. Submit goes ahead only when all three fields are filled, and a
 * successful report closes the activity.
 */
package com.driver.www.homepage;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.driver.www.R;
import com.driver.www.base.BaseActivity;
import com.driver.www.entity.ExceptionType;
import com.driver.www.entity.Status;
import com.driver.www.homepage.viewmodel.UploadExceptionViewModel;
import com.driver.www.searchlocation.activity.LocationActivity;
import com.driver.www.searchlocation.bean.PositionItem;
import com.driver.www.util.ImageTool;
import com.driver.www.util.SelectPictureManager;
import com.driver.www.util.SharedData;
import com.driver.www.util.StatusBarUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as the click listener for every tappable view wired up in initView, so onClick dispatches
 * on the view id.
 */
public class UploadExceptionActivity extends BaseActivity implements View.OnClickListener{

    private OptionsPickerView<String> pvCustomOptions;
    private List<String> exStrList;

    private RxPermissions rxPermissions;

    /**
     * Holds the location-permission subscriptions made in onClick until onDestroy disposes them.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private TextView locationTv;

    /**
     * Coordinates as "latitude,longitude" sent with the report, not the text shown in locationTv;
     * while it is empty, submit is refused.
     */
    private String location;
    /**
     * Path of the last compressed photo; it is written in the compress callback before the upload
     * starts and read later by the image observer to show the preview.
     */
    private String imgPath;
    private TextView exTv;

    private SelectPictureManager selectPictureManager;
    private EditText contentEdit;
    private List<ExceptionType> typeList;
    /**
     * Index into typeList recorded by the picker's select callback; it starts at 0, so confirming
     * without scrolling picks the first type.
     */
    private int chosePosition;
    private UploadExceptionViewModel viewModel;
    private ImageView addPic01;
    /**
     * Type number sent to the server; it is set only when the picker's confirm button is tapped.
     */
    private String exceptionType;
    private String exceptionContent;
    /**
     * URL returned by the image upload; each new upload replaces it, so only one photo is ever
     * sent.
     */
    private String uploadImagePath;
    /**
     * Order the report belongs to, read from the "orderNo" intent extra; it is null if the extra
     * is missing and is passed to uploadEx as is.
     */
    private String orderNo;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_exception);
        StatusBarUtil.StatusBarDarkMode(this);
        setTopBarLeftBackBtn();
        setTopBarTitle("\u5f02\u5e38\u4e0a\u62a5");
        setStatusView(R.color.top_bar_blue);
        exStrList = new ArrayList<>();
        typeList = new ArrayList<>();
        orderNo = getIntent().getStringExtra("orderNo");
        initView();
        initViewModel();
        // Created here but first used from click handlers, which can only run after onCreate has
        // returned.
        rxPermissions = new RxPermissions(this);
    }

    private void initView(){
        locationTv = findViewById(R.id.location_tv);
        RelativeLayout chooseExTypeRe = findViewById(R.id.choose_ex_type_re);
        contentEdit = findViewById(R.id.content_edit);
        addPic01 = findViewById(R.id.add_pic01);
        ImageView addPic02 = findViewById(R.id.add_pic02);
        ImageView addPic03 = findViewById(R.id.add_pic03);
        LinearLayout reLocationLin = findViewById(R.id.reLocation_lin);
        exTv = findViewById(R.id.ex_tv);
        Button uploadBtn = findViewById(R.id.upload_btn);
        RelativeLayout detailRe = findViewById(R.id.detail_re);

        locationTv.setOnClickListener(this);
        addPic01.setOnClickListener(this);
        addPic02.setOnClickListener(this);
        addPic03.setOnClickListener(this);
        chooseExTypeRe.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
        reLocationLin.setOnClickListener(this);
        detailRe.setOnClickListener(this);
    }

    /**
     * Builds a new SelectPictureManager on each call and opens its popup; the field is kept so
     * onActivityResult can hand it the camera or gallery result.
     */
    final void showPicture(){
        selectPictureManager = new SelectPictureManager(this);
        selectPictureManager.setPictureSelectListener(new SelectPictureManager.PictureSelectListener() {
            @Override
            public void onPictureSelect(String path) {
                // Luban skips compressing files smaller than the ignoreBy size, in KB. If
                // compression fails, the user is told, nothing is uploaded and the earlier
                // uploadImagePath stays.
                Luban.with(UploadExceptionActivity.this).load(path).ignoreBy(100).setTargetDir(ImageTool.getPath()).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        imgPath = file.getAbsolutePath();
                        // The upload starts right after compression; the imgLiveData observer then
                        // shows the preview and stores the returned URL.
                        viewModel.uploadImg(imgPath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("\u7167\u7247\u538b\u7f29\u5931\u8d25");
                    }
                }).launch();
            }

            @Override
            public void throwError(Exception error) {
                showToast("\u7167\u7247\u9009\u62e9\u5931\u8d25");
            }
        });
        // Pictures are used as chosen, with no crop step.
        selectPictureManager.setNeedCrop(false);
        selectPictureManager.showSelectPicturePopupWindow();
    }

    /**
     * In each observer LOADING shows the progress dialog and ERROR shows data.msg as a toast; only
     * the SUCCESS handling differs per request.
     */
    private void initViewModel(){
        viewModel = ViewModelProviders.of(this).get(UploadExceptionViewModel.class);

        viewModel.getExTypeLiveData.observe(this, data -> {
            if (data != null) {
                switch (data.status) {
                    case LOADING:
                        showProgressDlg();
                        break;
                    case ERROR:
                        showToast(data.msg);
                        removeProgressDlg();
                        // falls through: the type list is reset with the returned data
                    case SUCCESS:
                        removeProgressDlg();
                        // typeList and exStrList are rebuilt from the same data in the same order,
                        // so picker row i matches typeList entry i, which the confirm handler
                        // relies on.
                        typeList = data.data;
                        exStrList.clear();
                        if (data.data != null && data.data.size() > 0) {
                            for (int i = 0; i < data.data.size(); i++) {
                                exStrList.add(data.data.get(i).getTypeName());
                            }
                            // A new picker is built and shown after every successful fetch; with a
                            // null or empty list none is shown and exStrList stays cleared.
                            initCustomOptionPicker();
                        }
                        break;
                }
            }
        });

        viewModel.imgLiveData.observe(this, data -> {
            if (data != null) {
                if (data.status == Status.SUCCESS) {
                    removeProgressDlg();
                    //imgPath 是压缩后图片的地址
                    Glide.with(this).load(imgPath).into(addPic01);
                    if (data.data != null){
                        uploadImagePath = data.data.getUrl();
                    }
                } else if (data.status == Status.ERROR) {
                    removeProgressDlg();
                    showToast(data.msg);
                } else if (data.status == Status.LOADING) {
                    showProgressDlg();
                }
            }
        });

        viewModel.upExLiveData.observe(this, data -> {
            if (data != null) {
                if (data.status == Status.SUCCESS) {
                    removeProgressDlg();
                    showToast("\u4e0a\u4f20\u6210\u529f");
                    // A successful report ends the activity.
                    finish();
                } else if (data.status == Status.ERROR) {
                    removeProgressDlg();
                    showToast(data.msg);
                } else if (data.status == Status.LOADING) {
                    showProgressDlg();
                }
            }
        });
    }

    /**
     * Builds the picker with a custom layout whose own cancel and confirm views drive returnData
     * and dismiss.
     */
    private void initCustomOptionPicker() {//条件选择器初始化，自定义布局
        // The select callback runs when returnData() is called and only records the wheel's
        // current index in chosePosition.
        pvCustomOptions = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            chosePosition = options1;
        })

                .setLayoutRes(R.layout.navigation_layout, v -> {
                    final TextView cancelTv =  v.findViewById(R.id.cancel_tv);
                    final TextView confirmTv =  v.findViewById(R.id.confirm_tv);


                    cancelTv.setOnClickListener(view -> {
                        // Cancel also calls returnData, which updates chosePosition but leaves
                        // exceptionType and the shown text unchanged.
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    });

                    confirmTv.setOnClickListener(v1 -> {
                        // returnData() must run first so chosePosition holds the row now on the
                        // wheel; with the wheel on row 2, the number and name come from
                        // typeList.get(2).
                        pvCustomOptions.returnData();
                        exceptionType = typeList.get(chosePosition).getTypeNumber();
                        exceptionContent = typeList.get(chosePosition).getTypeName();
                        exTv.setText(exceptionContent);
                        pvCustomOptions.dismiss();
                    });

                })
                .setContentTextSize(15)
                .isDialog(false)
                .setLineSpacingMultiplier(2.5f)
                .build();
        pvCustomOptions.setPicker(exStrList);//条件选择器
        pvCustomOptions.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // All three photo slots lead to the same camera permission check and the same
            // single-photo flow.
            case R.id.add_pic01:
                getPermission();
                break;
            case R.id.add_pic02:
                getPermission();
                break;
            case R.id.add_pic03:
                getPermission();
                break;
            case R.id.location_tv:
                // rxPermissions.request emits one boolean, which is true only when every listed
                // permission is granted.
                String[] permissions = {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                };
                disposable.add(rxPermissions.request(permissions)
                        .subscribe(granted -> {
                            if (granted) { // 用户同意了权限,
                                // Request code 2002 is matched in onActivityResult to read the
                                // picked position.
                                startActivityForResult(new Intent(this, LocationActivity.class),2002);
                            } else { // 用户拒绝了权限申请
                                showToast("\u8bf7\u5f00\u542f\u6743\u9650");
                            }
                        }));
                break;
            // Uses the same permission set and location screen as the location_tv tap.
            case R.id.reLocation_lin:
                String[] reLocationPermissions = {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                };
                disposable.add(rxPermissions.request(reLocationPermissions)
                        .subscribe(granted -> {
                            if (granted) { // 用户同意了权限,
                                startActivityForResult(new Intent(this, LocationActivity.class),2002);
                            } else { // 用户拒绝了权限申请
                                showToast("\u8bf7\u5f00\u542f\u6743\u9650");
                            }
                        }));
                break;
            case R.id.choose_ex_type_re:
                // The type list is fetched from the server on every tap; the picker opens from the
                // observer once the data arrives.
                viewModel.getExType();
                break;
            case R.id.upload_btn:
                // Checks run in the order location, type, photo, and only the first missing item
                // is reported; the description may be empty.
                if (TextUtils.isEmpty(location)){
                    showToast("\u8bf7\u5148\u9009\u62e9\u4f4d\u7f6e");
                }else if (TextUtils.isEmpty(exceptionType)){
                    showToast("\u8bf7\u5148\u9009\u62e9\u5f02\u5e38\u7c7b\u578b");
                }else if (TextUtils.isEmpty(uploadImagePath)){
                    showToast("\u8bf7\u4e0a\u4f20\u4e00\u5f20\u7167\u7247");
                }else {
                    // Credentials are read from SharedData at tap time. The content sent is the
                    // description typed in contentEdit.
                    viewModel.uploadEx(SharedData.getInstance().getString("user_phone"),
                            SharedData.getInstance().getString("_imei"),
                            SharedData.getInstance().getString("driver_token"),
                            SharedData.getInstance().getString("driver_id"),orderNo, exceptionType,contentEdit.getText().toString(),location,uploadImagePath);
                }
                break;
            case R.id.detail_re:
                showSoftInputFromWindow(contentEdit);
                break;
        }
    }

    /**
     * This subscription is not added to the composite disposable; it is held in
     * permissionDisposable and ended in onNext.
     */
    private void getPermission() {
        // requestEach emits one Permission per requested permission; since only CAMERA is asked
        // for, there is a single emission.
        rxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        permissionDisposable = d;
                    }

                    @Override
                    public void onNext(Permission permission) {
                        if (permission.granted) {
                            showPicture();
                        } else {
                            // On denial, a dialog offers to open this app's system settings page
                            // so the permission can be granted there.
                            showAlertDlg("\u4f7f\u7528\u62cd\u7167\u529f\u80fd\uff0c\u8bf7\u5f00\u542f\u62cd\u7167\u548c\u8bfb\u53d6\u624b\u673a\u50a8\u5b58\u6743\u9650", R.string.set, v -> {
                                removeAlertDlg();
                                //跳转到系统设置权限页面
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }, R.string.refuse, v -> {
                                removeAlertDlg();
                            }, true);

                        }
                        // Disposes after the single result, so no later emission reaches this
                        // observer.
                        permissionDisposable.dispose();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Set in onSubscribe of the camera request made in getPermission.
     */
    Disposable permissionDisposable;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed location result is handled here; any other result, including a
        // cancelled 2002, goes to selectPictureManager if a picture popup was ever opened.
        if (requestCode == 2002 && resultCode == RESULT_OK){
            if (data != null && data.hasExtra("SURE_POSITION")){
                PositionItem item = data.getParcelableExtra("SURE_POSITION");
                // The field gets the coordinates, for example "31.2,121.4"; the local location
                // declared next shadows it and only holds display text.
                location = item.getLatLonPoint().getLatitude()+","+ item.getLatLonPoint().getLongitude();
                String location = "";
                if (item.isMyLocation()){
                    location = item.getAddress();
                }else {
                    // Province, city and address are joined with no separator between them.
                    location = item.getProvinceName()+item.getCityName()+item.getAddress();
                }

                locationTv.setText(location);
            }
        }else if (selectPictureManager != null) {
            selectPictureManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any location-permission subscriptions still held; the camera subscription ends
        // itself in onNext.
        disposable.dispose();
    }
}
