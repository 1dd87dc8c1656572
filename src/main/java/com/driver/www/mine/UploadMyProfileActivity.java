/*
 * Runs the driver identity-upload screen. On creation it asks the view model whether details were
 * already sent, and the audit result decides between an editable form, a read-only copy of the
 * stored details and an under-review notice. Each of the five photo slots goes through a
 * permission check, a cropping picker, Luban compression and an image upload. The returned path is
 * stored in the field chosen by the imageQuest value set when the slot was tapped. The next button
 * runs a chain of checks and, only if all pass, posts the form with those paths and values from
 * SharedData.
 */
package com.driver.www.mine;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.driver.www.R;
import com.driver.www.activity.ShowSketchFragment;
import com.driver.www.base.BaseActivity;
import com.driver.www.customerview.LoadingDialog;
import com.driver.www.entity.Status;
import com.driver.www.login.entity.ImageBean;
import com.driver.www.mine.entity.IsHaveUploadDriverInfoBean;
import com.driver.www.mine.viewmodel.MineViewModel;
import com.driver.www.util.AndroidTool;
import com.driver.www.util.ImageTool;
import com.driver.www.util.Property;
import com.driver.www.util.RegexUtil;
import com.driver.www.util.SelectPictureManager;
import com.driver.www.util.SharedData;
import com.driver.www.util.StatusBarUtil;
import com.driver.www.util.TimeFormat;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UploadMyProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The values 21 to 25 are tags for imageQuest, recording which photo slot started the current
     * pick. They are never handed to startActivityForResult, so they cannot clash with the
     * picker's own request codes.
     */
    private static final int IDCARD_FRONT_IMAGEQUEST = 21;
    private static final int IDCARD_REVERSE_IMAGEQUEST = 22;
    private static final int LICENSE_IMAGEQUEST = 23;
    private static final int DRIVING_LICENSE_IMAGEQUEST = 24;
    private static final int EQC_IMAGEQUEST = 25;
    private ImageView addIdcardFrontIv;
    private Button nextBtn;
    private LinearLayout userNameLin;
    private EditText userNameEdit;
    private LinearLayout idcardLin;
    private EditText idcardEdit;
    private TextView eqcValidStartTv;
    private TextView eqcValidEndTv;
    private LinearLayout emergencyContactLin;
    private LinearLayout eqcValidStartLin;
    private LinearLayout eqcValidEndLin;
    private EditText emergencyContactEdit;

    private ImageView addIdcardReverseIv;
    private ImageView addLicenseIv;
    private ImageView addEqcLicenseIv;
    private TextView auditStatusTv;
    /**
     * Absolute path of the latest compressed photo. It is written when compression succeeds and
     * read when the upload result arrives, so the slot shows the local file rather than
     * downloading the server copy.
     */
    private String imgPath;
    private LinearLayout noUploadLayout;
    private LinearLayout auditStatusLayout;
    private LinearLayout eqcNumberLin;
    private EditText eqcNumberEdit;

    private MineViewModel viewModel;
    /**
     * Server paths of the uploaded photos, with the first character dropped. Each one stays null
     * until its upload succeeds, and validImg blocks submission while any of the five is empty.
     */
    private String idcardFrontUrl;
    private String idcardReverseUrl;
    private String licenseUrl;
    private String eqcUrl;
    private String drivingLicenseUrl;
    private SelectPictureManager selectPictureManager;
    /**
     * Shared between onClick and the upload observer. If a second slot is tapped before the first
     * upload returns, the result lands in whichever slot was tapped last.
     */
    private int imageQuest;
    private RxPermissions rxPermissions;
    private TimePickerView pvTime;
    /**
     * Set only by the time picker callback, never by render. They stay null until the user picks a
     * date.
     */
    private Date validStartDate;
    private Date validEndDate;
    //0为请求开始时间选择，1为结束时间选择
    private int timeRequest = 0;
    /**
     * Holds the permission subscription so that onNext can dispose it after the single combined
     * result.
     */
    Disposable permissionDisposable;
    private ImageView addDrivingLicenseIv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initModel must run before initViews, because initViews calls the view model straight
        // away. initTimePicker runs last; pvTime is only used from clicks, which cannot arrive
        // before onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        setStatusView(R.color.top_bar_blue);
        StatusBarUtil.StatusBarDarkMode(this);
        setTopBarLeftBackBtn();
        rxPermissions = new RxPermissions(this);
        setTopBarTitle("身份信息上传");
        initModel();
        initViews();
        initTimePicker();
    }

    private void initModel() {
        // Observers are registered here with this activity as lifecycle owner. LiveData delivers
        // values only once the activity is started, so results reach the views after initViews has
        // looked them all up.
        viewModel = ViewModelProviders.of(this).get(MineViewModel.class);
        setImageObserve();

        // Submit result. On success the activity finishes only when the success dialog is
        // dismissed. On error a failure dialog and the server message are both shown.
        viewModel.uploadUserInfoLiveData.observe(this, resource -> {
            if (resource != null) {
                if (resource.status == Status.SUCCESS) {
                    setDialogSuccess("上传成功", new LoadingDialog.OnAnimEndListener() {
                        @Override
                        public void onDismiss(LoadingDialog loadingDialog) {
                            finish();
                        }

                        @Override
                        public void onAnimEnd(LoadingDialog loadingDialog) {

                        }
                    });
                } else if (resource.status == Status.ERROR) {
                    setDialogFailed("上传失败");
                    showToast(resource.msg);
                } else if (resource.status == Status.LOADING) {
                    showLoadingDialog("上传资料中...");
                }
            }
        });
        // Audit flag handling. With 1, the form is shown but render fills it and locks it
        // read-only. With -1, an empty form is shown for a fresh upload. With 0, the review notice
        // is shown only if a reverse ID card image is stored; otherwise the form is shown. Any
        // other value leaves the layouts as they are.
        viewModel.isDriverInfoUploadLd.observe(this, resource -> {
            if (resource != null) {
                if (resource.status == Status.SUCCESS) {
                    if (resource.data != null) {
                        if (resource.data.getAuditorIdentifi() == 1) {
                            setDialogSuccess("加载成功");
                            noUploadLayout.setVisibility(View.VISIBLE);
                            auditStatusLayout.setVisibility(View.GONE);
                            render(resource.data);
                        } else if (resource.data.getAuditorIdentifi() == -1) {
                            setDialogSuccess("审核未通过,请重新上传");
                            noUploadLayout.setVisibility(View.VISIBLE);
                            auditStatusLayout.setVisibility(View.GONE);
                        } else if (resource.data.getAuditorIdentifi() == 0) {
                            setDialogSuccess("加载成功");
                            if (!TextUtils.isEmpty(resource.data.getIcSideImage())) {
                                noUploadLayout.setVisibility(View.GONE);
                                auditStatusLayout.setVisibility(View.VISIBLE);
                                auditStatusTv.setText("您的资料正在审核中");
                            } else {
                                noUploadLayout.setVisibility(View.VISIBLE);
                                auditStatusLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                } else if (resource.status == Status.ERROR) {
                    setDialogFailed("加载失败");
                } else if (resource.status == Status.LOADING) {
                    showLoadingDialog();
                }
            }
        });
    }

    private void setImageObserve() {
        // LOADING shows the progress dialog, and both SUCCESS and ERROR remove it. On success, the
        // returned URL loses its first character before it is stored. For example, a returned
        // "/img/a.jpg" would be kept as "img/a.jpg".
        viewModel.imgLiveData.observe(this, res -> {
            if (res != null) {
                if (res.status == Status.SUCCESS) {
                    removeProgressDlg();
                    showToast("上传成功");
                    if (imageQuest == IDCARD_FRONT_IMAGEQUEST) {
                        idcardFrontUrl = res.data.getUrl().substring(1);
                        Glide.with(this).load(imgPath).into(addIdcardFrontIv);
                    } else if (imageQuest == IDCARD_REVERSE_IMAGEQUEST) {
                        idcardReverseUrl = res.data.getUrl().substring(1);
                        Glide.with(this).load(imgPath).into(addIdcardReverseIv);
                    } else if (imageQuest == LICENSE_IMAGEQUEST) {
                        licenseUrl = res.data.getUrl().substring(1);
                        Glide.with(this).load(imgPath).into(addLicenseIv);
                    } else if (imageQuest == DRIVING_LICENSE_IMAGEQUEST) {
                        drivingLicenseUrl = res.data.getUrl().substring(1);
                        Glide.with(this).load(imgPath).into(addDrivingLicenseIv);
                    } else if (imageQuest == EQC_IMAGEQUEST) {
                        eqcUrl = res.data.getUrl().substring(1);
                        Glide.with(this).load(imgPath).into(addEqcLicenseIv);
                    }
                } else if (res.status == Status.ERROR) {
                    removeProgressDlg();
                    showToast(res.msg);
                } else if (res.status == Status.LOADING) {
                    showProgressDlg();
                }
            }
        });
    }

    /**
     * Shows stored details read-only. It clears focusability and clickability on each input and
     * picker row, and it runs after initViews, whose setOnClickListener calls had made those views
     * clickable. It then hides the next button, so the screen cannot submit again.
     */
    private void render(IsHaveUploadDriverInfoBean data) {
        userNameEdit.setText(data.getDirverName());
        userNameEdit.setFocusable(false);
        userNameLin.setClickable(false);
        userNameEdit.setClickable(false);
        idcardEdit.setText(data.getIdentityCard());
        idcardEdit.setFocusable(false);
        idcardEdit.setClickable(false);
        emergencyContactEdit.setFocusable(false);
        emergencyContactEdit.setClickable(false);
        emergencyContactLin.setClickable(false);
        eqcNumberEdit.setFocusable(false);
        eqcNumberEdit.setClickable(false);
        idcardLin.setClickable(false);
        addIdcardFrontIv.setClickable(false);
        addIdcardReverseIv.setClickable(false);
        addDrivingLicenseIv.setClickable(false);
        eqcNumberLin.setClickable(false);
        addEqcLicenseIv.setClickable(false);
        eqcValidStartLin.setClickable(false);
        eqcValidEndLin.setClickable(false);
        addDrivingLicenseIv.setClickable(false);
        addLicenseIv.setClickable(false);
        eqcNumberEdit.setText(data.getEQCNumber());
        eqcValidStartTv.setText(data.getValidityStartDate());
        eqcValidEndTv.setText(data.getValidityEndDate());
        // A null emergency contact leaves the field as it is, instead of passing null to setText.
        if (data.getEmergencyContact() != null) {
            emergencyContactEdit.setText(data.getEmergencyContact());
        }
        // The regex "\\\\" in a Java literal matches one backslash, so a stored path such as
        // "up\a.jpg" becomes "up/a.jpg" before the image prefix is put in front of it.
        Glide.with(this).load(Property.imgprefix() + data.getIcImage()
                .replaceAll("\\\\", "/")).into(addIdcardFrontIv);
        Glide.with(this).load(Property.imgprefix() + data.getIcSideImage()
                .replaceAll("\\\\", "/")).into(addIdcardReverseIv);
        Glide.with(this).load(Property.imgprefix() + data.getDcImage()
                .replaceAll("\\\\", "/")).into(addDrivingLicenseIv);
        Glide.with(this).load(Property.imgprefix() + data.getIchImage()
                .replaceAll("\\\\", "/")).into(addLicenseIv);
        Glide.with(this).load(Property.imgprefix() + data.getEQCImage()
                .replaceAll("\\\\", "/")).into(addEqcLicenseIv);
        nextBtn.setVisibility(View.GONE);
    }

    private void initViews() {
        //检查是否上传过身份信息
        viewModel.isDriverInfoUpload();
        //上传身份证正面
        addIdcardFrontIv = findViewById(R.id.add_idcard_front_iv);
        //下一步按钮
        nextBtn = findViewById(R.id.next_btn);

        //姓名linearLayout
        userNameLin = findViewById(R.id.user_name_lin);
        //姓名编辑框
        userNameEdit = findViewById(R.id.user_name_edit);
        //idcardlin
        idcardLin = findViewById(R.id.idcard_lin);
        //idcardedit
        idcardEdit = findViewById(R.id.idcard_edit);
        //eqc开始时间tv
        eqcValidStartTv = findViewById(R.id.eqc_valid_start_tv);
        //eqc结束时间
        eqcValidEndTv = findViewById(R.id.eqc_valid_end_tv);
        emergencyContactLin = findViewById(R.id.emergency_contact_lin);
        eqcValidStartLin = findViewById(R.id.eqc_valid_start_lin);
        eqcValidEndLin = findViewById(R.id.eqc_valid_end_lin);
        //紧急联系人编辑
        emergencyContactEdit = findViewById(R.id.emergency_contact_edit);
        //上传身份证反面
        addIdcardReverseIv = findViewById(R.id.add_idcard_reverse_iv);
        //手持身份证
        addLicenseIv = findViewById(R.id.add_license_iv);
        //从业资格证
        addEqcLicenseIv = findViewById(R.id.add_eqc_license_iv);
        //示例图
        TextView idcardFrontSketchTv = findViewById(R.id.idcard_front_sketch_tv);
        TextView idcardReverseSketchTv = findViewById(R.id.idcard_reverse_sketch_tv);
        TextView licenseSketchTv = findViewById(R.id.license_sketch_tv);
        TextView drivingLicenseSketchTv = findViewById(R.id.driving_license_sketch_tv);
        //上传驾驶证
        addDrivingLicenseIv = findViewById(R.id.add_driving_license_iv);
        //审核状态
        auditStatusTv = findViewById(R.id.audit_status_tv);
        noUploadLayout = findViewById(R.id.no_upload_layout);
        auditStatusLayout = findViewById(R.id.audit_status_layout);
        eqcNumberLin = findViewById(R.id.eqc_number_lin);
        eqcNumberEdit = findViewById(R.id.eqc_number_edit);

        // Every input row, photo slot and sample link shares this activity as its listener, and
        // onClick routes on the view id.
        addIdcardFrontIv.setOnClickListener(this);
        drivingLicenseSketchTv.setOnClickListener(this);
        eqcValidStartLin.setOnClickListener(this);
        eqcValidEndLin.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        eqcNumberLin.setOnClickListener(this);
        userNameLin.setOnClickListener(this);
        idcardLin.setOnClickListener(this);
        emergencyContactLin.setOnClickListener(this);
        addEqcLicenseIv.setOnClickListener(this);
        addIdcardReverseIv.setOnClickListener(this);
        addLicenseIv.setOnClickListener(this);
        idcardFrontSketchTv.setOnClickListener(this);
        idcardReverseSketchTv.setOnClickListener(this);
        licenseSketchTv.setOnClickListener(this);
        addDrivingLicenseIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // The checks run in a fixed order and stop at the first failure. Each failing
                // check shows its own toast, except an empty ID card number, which fails silently.
                // The form is posted only when all eight pass.
                if (validName()) {
                    if (validIDCard()) {
                        if (validmergencyContactNumber()) {
                            if (validEQCNumber()) {
                                if (validStartDate()) {
                                    if (validEndDate()) {
                                        if (isValidDate()) {
                                            if (validImg()) {
                                                upLoadUserInfo();
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.add_idcard_front_iv:
                // The slot tag is recorded before the permission request, because the upload
                // observer reads it later to decide where the returned path goes.
                imageQuest = IDCARD_FRONT_IMAGEQUEST;
                getPermission();
                break;
            case R.id.add_idcard_reverse_iv:
                imageQuest = IDCARD_REVERSE_IMAGEQUEST;
                getPermission();
                break;
            case R.id.add_driving_license_iv:
                imageQuest = DRIVING_LICENSE_IMAGEQUEST;
                getPermission();
                break;
            case R.id.add_license_iv:
                imageQuest = LICENSE_IMAGEQUEST;
                getPermission();
                break;
            case R.id.add_eqc_license_iv:
                imageQuest = EQC_IMAGEQUEST;
                getPermission();
                break;
            case R.id.idcard_front_sketch_tv:
                // Each sample link opens a fragment that shows a fixed reference image for that
                // document.
                ShowSketchFragment
                        .newInstance(R.mipmap.idcard_front_icon)
                        .show(getSupportFragmentManager());
                break;
            case R.id.idcard_reverse_sketch_tv:
                ShowSketchFragment
                        .newInstance(R.mipmap.idcard_reverse_icon)
                        .show(getSupportFragmentManager());
                break;
            case R.id.license_sketch_tv:
                ShowSketchFragment
                        .newInstance(R.mipmap.liscense_front_icon)
                        .show(getSupportFragmentManager());
                break;
            case R.id.driving_license_sketch_tv:
                ShowSketchFragment.newInstance(R.mipmap.driver_license_icon).show(getSupportFragmentManager());
                break;
            case R.id.user_name_lin:
                showSoftInputFromWindow(userNameEdit);
                break;
            case R.id.idcard_lin:
                showSoftInputFromWindow(idcardEdit);
                break;
            case R.id.emergency_contact_lin:
                showSoftInputFromWindow(emergencyContactEdit);
                break;
            case R.id.eqc_valid_end_lin:
                // timeRequest tells the shared picker's callback which label and Date field to
                // fill.
                timeRequest = 1;
                pvTime.show();
                break;
            case R.id.eqc_valid_start_lin:
                timeRequest = 0;
                pvTime.show();
                break;
            case R.id.eqc_number_lin:
                showSoftInputFromWindow(eqcNumberEdit);
                break;
            default:
                break;
        }
    }

    private void upLoadUserInfo() {
        // Optional fields are added only when present. The stored phone must be non-empty, or
        // nothing is sent and a toast asks the user to log in again.
        Map<String, String> params = new HashMap<>(256);
        params.put("dirverId", SharedData.getInstance().getString("driver_id"));
        params.put("dirverName", getEditString(userNameEdit));
        params.put("identityCard", getEditString(idcardEdit));
        if (TextUtils.isEmpty(SharedData.getInstance().getString("user_phone"))) {
            showToast("手机号为空,请重新登录");
            return;
        }
        params.put("phone", SharedData.getInstance().getString("user_phone"));
        params.put("icImage", idcardFrontUrl);
        params.put("icSideImage", idcardReverseUrl);
        params.put("ichImage", licenseUrl);
        // The emergency contact is sent only when non-blank, matching validmergencyContactNumber,
        // which accepts an empty field.
        if (!TextUtils.isEmpty(emergencyContactEdit.getText().toString().trim())) {
            params.put("emergencyContact", emergencyContactEdit.getText().toString().trim());
        }
        params.put("dcImage", drivingLicenseUrl);
        params.put("EQCImage", eqcUrl);
        params.put("EQCNumber", getEditString(eqcNumberEdit));
        params.put("IMEI", SharedData.getInstance().getString("_imei"));
        params.put("token", SharedData.getInstance().getString("driver_token"));
        // The dates are sent as the label text, which is the formatted date from the picker rather
        // than the Date fields.
        params.put("validityStartDate", eqcValidStartTv.getText().toString().trim());
        params.put("validityEndDate", eqcValidEndTv.getText().toString().trim());
        viewModel.uploadUserInfo(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera, gallery and crop results are passed on to the picker created by the latest
        // showTakePhoto call. A screen made anew after the app was ended has none and drops them.
        if (selectPictureManager != null) {
            selectPictureManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    //姓名
    private boolean validName() {
        if (TextUtils.isEmpty(userNameEdit.getText().toString().trim())) {
            showToast("请输入姓名");
            return false;
        } else {
            return true;
        }
    }

    private boolean validIDCard() {
        // An empty value returns false without a toast. A non-empty value must pass
        // RegexUtil.isRealIDCard.
        if (TextUtils.isEmpty(idcardEdit.getText().toString().trim())) {
            return false;
        } else {
            if (!RegexUtil.isRealIDCard(idcardEdit.getText().toString().trim())) {
                showToast("请输入正确的身份证号码");
                return false;
            }
            return true;
        }
    }

    private boolean validmergencyContactNumber() {
//紧急联系人手机号码验证
        if (TextUtils.isEmpty(emergencyContactEdit.getText().toString().trim())) {
            return true;
        } else {
            if (AndroidTool.isMobileNO(emergencyContactEdit.getText().toString().trim())) {
                return true;
            } else {
                showToast("请输入正确的手机号码");
                return false;
            }
        }
    }

    private boolean validEQCNumber() {
        if (TextUtils.isEmpty(eqcNumberEdit.getText().toString().trim())) {
            showToast("请输入您的从业资格证证件号码");
            return false;
        } else {
            return true;
        }
    }

    //校验起始时间
    private boolean validStartDate() {
        // This fails only while the label text equals this exact prompt string. Any text set by
        // the picker or by render passes.
        if ("请选择证件有效期起始时间".equals(eqcValidStartTv.getText().toString())) {
            showToast("请选择道路运输证有效期开始时间");
            return false;
        } else {
            return true;
        }

    }

    //校验终止时间
    private boolean validEndDate() {
        if ("请选择证件有效期终止时间".equals(eqcValidEndTv.getText().toString())) {
            showToast("请选择道路运输证有效期终止时间");
            return false;
        } else {
            return true;
        }

    }

    //校验时间
    private boolean isValidDate() {
        // This passes only when compare_date returns -1 for start against end. Any other result,
        // such as for equal dates, shows the toast and blocks submission.
        if (TimeFormat.compare_date(validStartDate, validEndDate) != -1) {
            showToast("终止时间不能早于开始时间");
            return false;
        } else {
            return true;
        }
    }

    private boolean validImg() {

        // Photos are checked in the order front, reverse, driving licence, EQC and handheld, and
        // the toast names the first missing one.
        if (TextUtils.isEmpty(idcardFrontUrl)) {
            showToast("请上传身份证正面照片");
            return false;
        } else if (TextUtils.isEmpty(idcardReverseUrl)) {
            showToast("请上传身份证反面照片");
            return false;
        } else if (TextUtils.isEmpty(drivingLicenseUrl)) {
            showToast("请上传驾驶证照片");
            return false;
        } else if (TextUtils.isEmpty(eqcUrl)) {
            showToast("请上传从业资格证照片");
            return false;
        } else if (TextUtils.isEmpty(licenseUrl)) {
            showToast("请上传手持身份证照片");
            return false;
        } else {
            return true;
        }
    }

    final void showTakePhoto() {
        // A new picker replaces the previous one on every call, so onActivityResult forwards
        // results only to the picker from the latest tap.
        selectPictureManager = new SelectPictureManager(this);
        selectPictureManager.setPictureSelectListener(new SelectPictureManager.PictureSelectListener() {
            @Override
            public void onPictureSelect(String filePath) {
                // Luban skips compressing files under 300 KB. The compressed copy goes to
                // ImageTool.getPath(). A failed compression ends the flow with a message.
                Luban.with(UploadMyProfileActivity.this).load(filePath).ignoreBy(300)
                        .setTargetDir(ImageTool.getPath()).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file's path is kept for the slot preview before the
                        // upload starts. The upload result is handled in setImageObserve.
                        imgPath = file.getAbsolutePath();
                        viewModel.uploadImg(imgPath);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("照片压缩失败");
                    }
                }).launch();
            }

            @Override
            public void throwError(Exception e) {
                showToast("照片选择失败");
            }
        });
        // Cropping is switched on before the popup opens, so every photo chosen here goes through
        // the crop step.
        selectPictureManager.setNeedCrop(true);
        selectPictureManager.showSelectPicturePopupWindow();
    }

    private void getPermission() {
        // requestEachCombined emits one Permission that is granted only when both camera and
        // storage access are granted.
        rxPermissions
                .requestEachCombined(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        permissionDisposable = d;
                    }

                    @Override
                    public void onNext(Permission permission) {
                        // On denial, the dialog offers to open this app's system settings page,
                        // where the permissions can be switched on by hand.
                        if (permission.granted) {
                            //申请成功
                            showTakePhoto();
                        } else {
                            showAlertDlg("使用拍照功能，请开启拍照和读取手机储存权限", R.string.set, view -> {
                                removeAlertDlg();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);

                            }, R.string.refuse, view -> removeAlertDlg(), true);

                        }
                        // The subscription is disposed after the first result, so each tap leads
                        // to at most one picker or one dialog.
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

    //时间选择器
    private void initTimePicker() {
        // Months are zero-based in Calendar, so the range runs from 1 January 1980 to 31 December
        // 2099. The picker opens on today's date.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(1980, 0, 1);
        endDate.set(2099, 11, 31);
        // The same picker serves both labels. With timeRequest at 0 it stores the start date, and
        // with any other value it stores the end date, then writes the formatted date into the
        // matching label.
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            if (timeRequest == 0) {
                validStartDate = date;
                eqcValidStartTv.setText(TimeFormat.getTimeYMD(date));
            } else {
                validEndDate = date;
                eqcValidEndTv.setText(TimeFormat.getTimeYMD(date));
            }

        }).setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentTextSize(18)
                .setTitleSize(20)
                .setTitleText("")
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(ContextCompat.getColor(this, R.color.top_bar_blue))
                .setCancelColor(ContextCompat.getColor(this, R.color.top_bar_blue))
                .setTitleBgColor(ContextCompat.getColor(this, R.color.divide_gray))
                .setBgColor(0xFF333333)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
    }
}
