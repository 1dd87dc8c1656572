/*
 * Lets a driver enter vehicle details, attach four photos and submit everything as a map of
 * strings through MineViewModel. Each photo is picked, compressed with Luban and uploaded on its
 * own; the image observer then stores the returned server path in the slot named by imageQuest.
 * Submitting runs a chain of validators that each add one field to requestMap. On start, if a
 * plate number is stored locally, the screen asks the server for the audit state and shows an
 * editable form, a filled read-only form or an "in review" message. initModel must run before
 * initViews, because initViews may already trigger the audit query.
 */
package com.driver.www.mine;

import android.Manifest;
import android.arch.lifecycle.Observer;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.driver.www.R;
import com.driver.www.activity.ShowSketchFragment;
import com.driver.www.base.BaseActivity;
import com.driver.www.customerview.DecimalInputTextWatcher;
import com.driver.www.customerview.LoadingDialog;
import com.driver.www.entity.Resource;
import com.driver.www.entity.Status;
import com.driver.www.login.entity.ImageBean;
import com.driver.www.market.bean.CarTypeBean;
import com.driver.www.mine.entity.IsHaveUploadCarInfoBean;
import com.driver.www.mine.viewmodel.MineViewModel;
import com.driver.www.util.ImageTool;
import com.driver.www.util.Property;
import com.driver.www.util.SelectPictureManager;
import com.driver.www.util.SharedData;
import com.driver.www.util.StatusBarUtil;
import com.driver.www.util.TimeFormat;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Form state is kept in activity fields, not a model object; the LiveData observers registered in
 * initModel write server results back into these fields and views.
 */
public class UploadCarInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Text inputs for the vehicle; render makes them non-focusable and non-clickable when an
     * approved record is shown.
     */
    private EditText carNumEdit, carLengthEdit, carWidthEdit, carHeightEdit, carTonnageEdit, carTareweightEdit;
    /**
     * Read like an input on submit and locked in render, though it is declared as a plain
     * TextView.
     */
    private TextView roadLicenseNumberEdit;
    private ImageView addLicenseFrontIv, addRoadLiscenseIv, addInsuranceIv,  mancarIv;
    private LinearLayout carNumLin, carTypeLin, carLengthLin, carWidthLin, carHeightLin, roadValidStartLin, roadValidEndLin,noUploadLayout,auditStatusLayout;
    private TextView carTypeTv, roadValidStartTv, roadValidEndTv,auditStatusTv;
    /**
     * Set only in the time picker callback, together with the matching label text, and compared in
     * isValidDate; they stay null until the user picks a date.
     */
    private Date validStartDate, validEndDate;

    /**
     * Tags stored in imageQuest so that the image observer knows which photo slot a finished
     * upload belongs to; within this class only their distinctness matters.
     */
    private static final int LISCENSE_FRONT_IMAGEQUEST = 0x15;
    private static final int ROAD_LISCENSE_IMAGEQUEST = 0x16;
    private static final int INSURANCE_IMAGEQUEST = 0x17;
    private static final int MANCAR_IMAGEQUEST = 0x18;
    private SelectPictureManager selectPictureManager;
    /**
     * imageQuest is the last tapped photo slot, chosePosition is the wheel index reported by the
     * car type picker, and timeRequest is 0 for the start date and 1 for the end date of the
     * shared date picker.
     */
    private int imageQuest, chosePosition, timeRequest;
    /**
     * The four *Url fields hold server paths from image uploads and stay null until one succeeds,
     * which blocks submit; imgPath is the last compressed local file, used only for the preview.
     */
    private String licenseFrontUrl, roadLiscenseUrl, insuranceUrl, mancarUrl, userName, imgPath;

    /**
     * Reused across submit taps, so keys written by an earlier attempt remain; each validator
     * writes its key only when its check passes.
     */
    private Map<String, String> requestMap = new HashMap<>();
    private RxPermissions rxPermissions;
    /**
     * Held so that onNext can dispose the permission subscription after the first result.
     */
    Disposable permissionDisposable;
    private Button uploadBtn;
    private TimePickerView pvTime;
    private MineViewModel viewModel;
    /**
     * Filled from the server on the first tap of the car type row; while it is empty, a tap
     * fetches instead of opening the picker.
     */
    private List<String> carTypeList;
    private OptionsPickerView<String> pvCustomOptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_car_info);
        setStatusView(R.color.top_bar_blue);
        StatusBarUtil.StatusBarDarkMode(this);
        setTopBarLeftBackBtn();
        rxPermissions = new RxPermissions(this);
        setTopBarTitle("车辆信息上传");
        userName = "driver";
        carTypeList = new ArrayList<>();

        // Observers must exist before initViews can fire isCarInfoUpload, or the first audit
        // result could arrive with nothing observing it.
        initModel();
        initViews();
        initTimePicker();
    }

    /**
     * Creates the view model and registers observers for image upload, car type list, form upload
     * and audit state; each follows the same LOADING / SUCCESS / ERROR pattern of Resource.
     */
    private void initModel() {
        viewModel = ViewModelProviders.of(this).get(MineViewModel.class);
        setImageObserve();

        // On success every type name is appended and the picker opens at once, so the first tap on
        // the car type row both fetches the list and shows it.
        viewModel.getCarTypeLd.observe(this, new Observer<Resource<List<CarTypeBean>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<CarTypeBean>> listResource) {
                if (listResource != null) {
                    if (listResource.status == Status.SUCCESS) {
                        removeProgressDlg();
                        // Appends without clearing; this is only reached after onClick has seen an
                        // empty list.
                        for (CarTypeBean bean : listResource.data) {
                            carTypeList.add(bean.getCarType());
                        }
                        initCustomOptionPicker();
                    } else if (listResource.status == Status.ERROR) {
                        removeProgressDlg();
                        showToast(listResource.msg);
                    } else if (listResource.status == Status.LOADING) {
                        showProgressDlg();
                    }
                }
            }
        });

        // Result of the final form upload: on success the activity closes when the success dialog
        // is dismissed.
        viewModel.uploadInfoLiveData.observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> resource) {
                if (resource != null) {
                    if (resource.status == Status.SUCCESS) {
                        // Stores the plate number under the key that initViews checks, so the next
                        // time this screen opens it asks the server for the audit state instead of
                        // showing a blank form.
                        SharedData.getInstance().set("plate_number", carNumEdit.getText().toString().trim());
                        setDialogSuccess("上传成功", new LoadingDialog.OnAnimEndListener() {
                            @Override
                            public void onAnimEnd(LoadingDialog dialog) {

                            }

                            @Override
                            public void onDismiss(LoadingDialog dialog) {
                                finish();
                            }

                        });
                    } else if (resource.status == Status.ERROR) {
                        setDialogFailed("上传失败");
                        showToast(resource.msg);
                    } else if (resource.status == Status.LOADING) {
                        showLoadingDialog();
                    }
                }
            }
        });
        // Chooses the layout from getAuditorIdentifi: 1 shows the stored record read-only, -1
        // shows the empty form again with a rejection message, and 0 hides the form behind an
        // in-review notice.
        viewModel.isCarInfoUploadLd.observe(this, new Observer<Resource<IsHaveUploadCarInfoBean>>() {
            @Override
            public void onChanged(@Nullable Resource<IsHaveUploadCarInfoBean> resource) {
                if (resource != null) {
                    if (resource.status == Status.SUCCESS) {
                        if(resource.data!=null){
                            // Value 1: the form stays visible and render fills it from the record
                            // and locks every field.
                            if(resource.data.getAuditorIdentifi()==1){
                                setDialogSuccess("加载成功");
                                noUploadLayout.setVisibility(View.VISIBLE);
                                auditStatusLayout.setVisibility(View.GONE);
                                render(resource.data);
                            }else if(resource.data.getAuditorIdentifi()==-1){
                                setDialogSuccess("审核未通过,请重新上传");
                                noUploadLayout.setVisibility(View.VISIBLE);
                                auditStatusLayout.setVisibility(View.GONE);
                            }else if(resource.data.getAuditorIdentifi()==0){
                                setDialogSuccess("加载成功");
                                noUploadLayout.setVisibility(View.GONE);
                                auditStatusLayout.setVisibility(View.VISIBLE);
                                auditStatusTv.setText("您的资料正在审核中");
                            }
                        }else{
                            setDialogSuccess("加载成功");
                            noUploadLayout.setVisibility(View.VISIBLE);
                            auditStatusLayout.setVisibility(View.GONE);
                        }

                    } else if (resource.status == Status.ERROR) {
                        setDialogFailed("加载失败");
                    } else if (resource.status == Status.LOADING) {
                        showLoadingDialog(true);
                    }
                }else{
                    noUploadLayout.setVisibility(View.VISIBLE);
                    auditStatusLayout.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * Handles the result of uploading one photo; it relies on onClick having set imageQuest before
     * the picker opened, since the tag is read only when the result arrives.
     */
    private void setImageObserve() {
        viewModel.imgLiveData.observe(this, new Observer<Resource<ImageBean>>() {
            @Override
            public void onChanged(@Nullable Resource<ImageBean> imageBeanResource) {
                if (imageBeanResource != null) {
                    if (imageBeanResource.status == Status.SUCCESS) {
                        removeProgressDlg();
                        showToast("上传成功");
                        switch (imageQuest) {
                            case LISCENSE_FRONT_IMAGEQUEST:
                                // The first character of the returned URL is dropped before
                                // storing, e.g. "/a/b.jpg" becomes "a/b.jpg"; the preview loads
                                // the local compressed file in imgPath, not the server copy.
                                licenseFrontUrl = imageBeanResource.data.getUrl().substring(1);
                                Glide.with(UploadCarInfoActivity.this)
                                        .load(imgPath)
                                        .into(addLicenseFrontIv);
                                break;
                            case ROAD_LISCENSE_IMAGEQUEST:
                                roadLiscenseUrl = imageBeanResource.data.getUrl().substring(1);
                                Glide.with(UploadCarInfoActivity.this)
                                        .load(imgPath)
                                        .into(addRoadLiscenseIv);
                                break;
                            case INSURANCE_IMAGEQUEST:
                                insuranceUrl = imageBeanResource.data.getUrl().substring(1);
                                Glide.with(UploadCarInfoActivity.this)
                                        .load(imgPath)
                                        .into(addInsuranceIv);
                                break;
                            case MANCAR_IMAGEQUEST:
                                mancarUrl = imageBeanResource.data.getUrl().substring(1);
                                Glide.with(UploadCarInfoActivity.this)
                                        .load(imgPath)
                                        .into(mancarIv);
                                break;

                            default:
                                break;
                        }
                    } else if (imageBeanResource.status == Status.ERROR) {
                        removeProgressDlg();
                        showToast(imageBeanResource.msg);
                    } else if (imageBeanResource.status == Status.LOADING) {
                        showProgressDlg();
                    }
                }
            }
        });
    }

    /**
     * Fills the form from a stored record, hides the upload button and turns every input and row
     * into display-only so nothing can be edited or resubmitted.
     */
    private void render(IsHaveUploadCarInfoBean data) {
        carNumEdit.setText(data.getPlateNumber());
        carNumEdit.setFocusable(false);
        carNumEdit.setClickable(false);
        carTypeTv.setClickable(false);
        carTypeTv.setText(data.getCarType());
        uploadBtn.setVisibility(View.GONE);

        // Stored paths may contain backslashes; the regex "\\\\" matches one backslash, so
        // "x\y.jpg" becomes "x/y.jpg" before Property.imgprefix() is put in front of it to make
        // the load URL.
        Glide.with(this).load(Property.imgprefix() + data.getDrivingLicensePhoto().replaceAll("\\\\", "/")).into(addLicenseFrontIv);
        Glide.with(this).load(Property.imgprefix() + data.getTransportCardPhoto().replaceAll("\\\\", "/")).into(addRoadLiscenseIv);
        Glide.with(this).load(Property.imgprefix() + data.getInsuranceCardPhoto().replaceAll("\\\\", "/")).into(addInsuranceIv);
        Glide.with(this).load(Property.imgprefix() + data.getCarBodyPhoto().replaceAll("\\\\", "/")).into(mancarIv);

      // Replaces the listeners set in initViews, so a tap on a photo now opens a full-size preview
      // instead of the permission check and picker.
      addLicenseFrontIv.setOnClickListener(view -> showBigImage(Property.imgprefix() + data.getDrivingLicensePhoto().replaceAll("\\\\", "/")));
     addRoadLiscenseIv.setOnClickListener(view -> showBigImage(Property.imgprefix() + data.getTransportCardPhoto().replaceAll("\\\\", "/")));
     addInsuranceIv.setOnClickListener(view -> showBigImage(Property.imgprefix() + data.getInsuranceCardPhoto().replaceAll("\\\\", "/")));
     mancarIv.setOnClickListener(view -> showBigImage(Property.imgprefix() + data.getCarBodyPhoto().replaceAll("\\\\", "/")));


      // Only the date labels are set here; validStartDate and validEndDate stay unset, which
      // matters only if submit is reached, and the upload button is hidden above.
      roadLicenseNumberEdit.setText(data.getRoadNumber());
      roadValidStartTv.setText(data.getValidityStartDate());
      roadValidEndTv.setText(data.getValidityEndDate());


     carLengthEdit.setText(data.getCarLength());
     carLengthEdit.setFocusable(false);
     carLengthEdit.setClickable(false);

     carWidthEdit.setText(data.getCarWidth());
     carWidthEdit.setFocusable(false);
     carWidthEdit.setClickable(false);

     carHeightEdit.setText(data.getCarHeight());
     carHeightEdit.setFocusable(false);
     carHeightEdit.setClickable(false);

      roadLicenseNumberEdit.setFocusable(false);
      roadLicenseNumberEdit.setClickable(false);
      roadValidStartLin.setClickable(false);
      roadValidEndLin.setClickable(false);

     carTonnageEdit.setText(data.getTonnage());
     carTonnageEdit.setFocusable(false);
     carTonnageEdit.setClickable(false);

    carTareweightEdit.setText(data.getTareWeight());
    carTareweightEdit.setFocusable(false);
    carTareweightEdit.setClickable(false);


    // The row containers are disabled too; otherwise onClick would still open the keyboard for the
    // locked fields.
    carNumLin.setClickable(false);
    carTypeLin.setClickable(false);
    carLengthLin.setClickable(false);
    carHeightLin.setClickable(false);
    carWidthLin.setClickable(false);



    }

    /**
     * Looks up the views, sends every click to onClick and, as a last step, picks the starting
     * layout from whether a plate number is stored.
     */
    private void initViews() {
        carNumLin = findViewById(R.id.car_num_lin);
        roadValidStartTv = findViewById(R.id.road_valid_start_tv);
        roadValidStartLin = findViewById(R.id.road_valid_start_lin);
        roadValidEndLin = findViewById(R.id.road_valid_end_lin);
        roadValidEndTv = findViewById(R.id.road_valid_end_tv);


        carTypeLin = findViewById(R.id.car_type_lin);
        carLengthLin = findViewById(R.id.car_length_lin);
        carWidthLin = findViewById(R.id.car_width_lin);
        carHeightLin = findViewById(R.id.car_height_lin);
        carNumEdit = findViewById(R.id.car_num_edit);
        carTypeTv = findViewById(R.id.car_type_tv);
        carLengthEdit = findViewById(R.id.car_length_edit);
        carWidthEdit = findViewById(R.id.car_width_edit);
        carHeightEdit = findViewById(R.id.car_height_edit);

        addLicenseFrontIv = findViewById(R.id.add_license_front_iv);
        addRoadLiscenseIv = findViewById(R.id.add_road_license_iv);
        addInsuranceIv = findViewById(R.id.add_insurance_iv);
        roadLicenseNumberEdit = findViewById(R.id.road_license_number_edit);
        // Views that need only a click listener are kept local instead of as fields.
        TextView insuranceSketchTV = findViewById(R.id.insurance_sketch_tv);

        mancarIv = findViewById(R.id.mancar_iv);

        carTareweightEdit = findViewById(R.id.car_tareWeight_edit);

        carTonnageEdit = findViewById(R.id.car_tonnage_edit);
        RelativeLayout carTareweightLin = findViewById(R.id.car_tareWeight_lin);
        LinearLayout carTonnageLin = findViewById(R.id.car_tonnage_lin);
        uploadBtn = findViewById(R.id.upload_btn);
        TextView mancarSketchTv = findViewById(R.id.mancar_sketch_tv);
        TextView licenseFrontSketchTV = findViewById(R.id.license_front_sketch_tv);
        auditStatusTv = findViewById(R.id.audit_status_tv);
        noUploadLayout = findViewById(R.id.no_upload_layout);
        auditStatusLayout = findViewById(R.id.audit_status_layout);


        carNumLin.setOnClickListener(this);
        roadValidEndLin.setOnClickListener(this);
        roadValidStartLin.setOnClickListener(this);
        carTypeLin.setOnClickListener(this);
        carLengthLin.setOnClickListener(this);
        carWidthLin.setOnClickListener(this);
        carHeightLin.setOnClickListener(this);

        addLicenseFrontIv.setOnClickListener(this);
        addRoadLiscenseIv.setOnClickListener(this);
        addInsuranceIv.setOnClickListener(this);
        mancarIv.setOnClickListener(this);

        // Tonnage and tare weight have only row clicks here; unlike the three dimension fields
        // they get no input watcher.
        carTareweightLin.setOnClickListener(this);
        carTonnageLin.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);

        mancarSketchTv.setOnClickListener(this);
        licenseFrontSketchTV.setOnClickListener(this);
        insuranceSketchTV.setOnClickListener(this);
        // The length, width and height fields share the same DecimalInputTextWatcher settings (5,
        // 2).
        carLengthEdit.addTextChangedListener(new DecimalInputTextWatcher(carLengthEdit, 5, 2));
        carWidthEdit.addTextChangedListener(new DecimalInputTextWatcher(carWidthEdit, 5, 2));
        carHeightEdit.addTextChangedListener(new DecimalInputTextWatcher(carHeightEdit, 5, 2));

        // A stored plate number exists only after a successful upload (see the upload observer),
        // so a first-time user gets the blank form without a network call.
        if(!TextUtils.isEmpty(SharedData.getInstance().getString("plate_number"))){
            viewModel.isCarInfoUpload();
        }else{
            noUploadLayout.setVisibility(View.VISIBLE);
            auditStatusLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Opens a one-image full-screen preview, starting at index 0.
     */
    private void showBigImage(String url) {
        ImagePreview.getInstance()
                .setContext(this)
                .setIndex(0)
                .setImage(url)
                .start();
    }

    /**
     * Builds a new options picker on every call and shows it right away; the select listener only
     * records the wheel index, and the chosen text is written to carTypeTv only by the confirm
     * button.
     */
    private void initCustomOptionPicker() {

        pvCustomOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                chosePosition = options1;
            }
        }).setLayoutRes(R.layout.navigation_layout, new CustomListener() {

            @Override
            public void customLayout(View v) {
                TextView cancelTv = v.findViewById(R.id.cancel_tv);
                TextView confirmTv = v.findViewById(R.id.confirm_tv);
                cancelTv.setOnClickListener(view -> {
                    // Cancel still calls returnData, which may update chosePosition, but it leaves
                    // the displayed car type unchanged.
                    pvCustomOptions.returnData();
                    pvCustomOptions.dismiss();
                });
                confirmTv.setOnClickListener(view -> {
                    // returnData pushes the wheel's current position to the select listener, so
                    // chosePosition is up to date before the next line reads it.
                    pvCustomOptions.returnData();
                    carTypeTv.setText(carTypeList.get(chosePosition));
                    pvCustomOptions.dismiss();
                });
            }
        })
                .setContentTextSize(15)
                .isDialog(false)
                .setLineSpacingMultiplier(2.5f)
                .build();
        pvCustomOptions.setPicker(carTypeList);
        pvCustomOptions.show();
    }

    /**
     * Central click handler for rows, photo slots, sketch links and the submit button registered
     * in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_license_front_iv:
                // The slot tag has to be stored before the permission request, because the image
                // observer reads it only after the photo has been picked, compressed and uploaded.
                imageQuest = LISCENSE_FRONT_IMAGEQUEST;
                getPermission();
                break;
            case R.id.add_road_license_iv:
                imageQuest = ROAD_LISCENSE_IMAGEQUEST;
                getPermission();
                break;
            case R.id.add_insurance_iv:
                imageQuest = INSURANCE_IMAGEQUEST;
                getPermission();
                break;
            case R.id.mancar_iv:
                imageQuest = MANCAR_IMAGEQUEST;
                getPermission();
                break;
            case R.id.car_num_lin:
                showSoftInputFromWindow(carNumEdit);
                break;
            case R.id.road_valid_start_lin:
                // One date picker serves both fields; timeRequest tells its callback which label
                // and Date field to fill.
                timeRequest = 0;
                pvTime.show();
                break;
            case R.id.road_valid_end_lin:
                timeRequest = 1;
                pvTime.show();
                break;
            case R.id.car_type_lin:
                // An empty list means the types were never fetched; the observer opens the picker
                // once they arrive.
                if (carTypeList.size() == 0) {
                    viewModel.getCarTypeList();
                } else {
                    initCustomOptionPicker();
                }
                break;
            case R.id.car_length_lin:
                showSoftInputFromWindow(carLengthEdit);
                break;
            case R.id.car_width_lin:
                showSoftInputFromWindow(carWidthEdit);
                break;
            case R.id.car_height_lin:
                showSoftInputFromWindow(carHeightEdit);
                break;
            case R.id.car_tonnage_lin:
                showSoftInputFromWindow(carTonnageEdit);
                break;
            case R.id.car_tareWeight_lin:
                showSoftInputFromWindow(carTareweightEdit);
                break;
            case R.id.mancar_sketch_tv:
                // The three sketch links each show an example image in a ShowSketchFragment
                // dialog.
                ShowSketchFragment.newInstance(R.mipmap.mancar_icon)
                        .show(getSupportFragmentManager());
                break;
            case R.id.license_front_sketch_tv:
                ShowSketchFragment.newInstance(R.mipmap.driving_license_icon)
                        .show(getSupportFragmentManager());
                break;
            case R.id.insurance_sketch_tv:
                ShowSketchFragment.newInstance(R.mipmap.insruance_icon).show(getSupportFragmentManager());
                break;
            case R.id.upload_btn:
                // Session values come from SharedData and are put before validation; an empty
                // stored phone aborts submit before any field is checked.
                requestMap.put("dirverId", SharedData.getInstance().getString("driver_id"));
                requestMap.put("dirverName", userName);
                if (TextUtils.isEmpty(SharedData.getInstance().getString("user_phone"))) {
                    showToast("手机号为空,请重新登录");
                    return;
                }
                requestMap.put("phone", SharedData.getInstance().getString("user_phone"));
                requestMap.put("IMEI", SharedData.getInstance().getString("_imei"));
                requestMap.put("token", SharedData.getInstance().getString("driver_token"));
                // Short-circuit evaluation: the first failing check shows its own toast and stops
                // the chain, and each check that passes writes its key into requestMap.
                // isValidDate must come after both date checks, since it is also what records the
                // two date strings.
                if (validCarNum()
                        && validCarType()
                        && validRoadNum()
                        && validStartDate()
                        && validEndDate()
                        && isValidDate()
                        && validLicenseFrontPhoto()
                        && isValidDate()
                        && validRoadLicensePhoto()
                        && validInsurancePhoto()
                        && validMancarPhoto()
                        && validCarLength()
                        && validCarWidth()
                        && validCarHeight()
                        && validCarToneWeight()
                        && validCarTareWeight()
                ) {
                    // createTime is the current epoch time in milliseconds, as a decimal string.
                    requestMap.put("createTime", System.currentTimeMillis() + "");
                    requestMap.put("createUser", "test");
                    viewModel.uploadInfo(requestMap);
                }
                break;
        }
    }

    /**
     * Like the other text validators: the value is trimmed, empty shows a toast and returns false,
     * and otherwise the trimmed text is stored under the server key.
     */
    private boolean validCarNum() {
        if (TextUtils.isEmpty(carNumEdit.getText().toString().trim())) {
            showToast("请输入车牌号");
            return false;
        } else {
            requestMap.put("plateNumber", carNumEdit.getText().toString().trim());
            return true;
        }

    }

    private boolean validRoadNum() {
        if (TextUtils.isEmpty(roadLicenseNumberEdit.getText().toString().trim())) {
            showToast("请输入道路运输证证件号码");
            return false;
        } else {
            requestMap.put("roadNumber", roadLicenseNumberEdit.getText().toString().trim());
            return true;
        }
    }

    /**
     * Checks the label rather than validStartDate: while it still shows its placeholder text, no
     * date has been picked.
     */
    private boolean validStartDate() {
        if ("请选择证件有效期起始时间".equals(roadValidStartTv.getText().toString())) {
            showToast("请选择道路运输证有效期开始时间");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same placeholder comparison for the end date label.
     */
    private boolean validEndDate() {
        if ("请选择证件有效期终止时间".equals(roadValidEndTv.getText().toString())) {
            showToast("请选择道路运输证有效期终止时间");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Passes only when TimeFormat.compare_date returns exactly -1; any other result shows the
     * end-before-start toast. The stored values are the formatted label texts, not the Date
     * objects.
     */
    private boolean isValidDate() {
        if (TimeFormat.compare_date(validStartDate, validEndDate) != -1) {
            showToast("终止时间不能早于开始时间");
            return false;
        } else {
            requestMap.put("validityStartDate", roadValidStartTv.getText().toString().trim());
            requestMap.put("validityEndDate", roadValidEndTv.getText().toString().trim());
            return true;
        }
    }

    /**
     * Empty text means no type has been confirmed in the options picker.
     */
    private boolean validCarType() {
        if (TextUtils.isEmpty(carTypeTv.getText().toString().trim())) {
            showToast("请选择车型");
            return false;
        } else {
            requestMap.put("carType", carTypeTv.getText().toString().trim());
            return true;
        }
    }

    /**
     * The photo validators pass only after the image observer has stored a server path for that
     * slot; picking a photo alone is not enough.
     */
    private boolean validLicenseFrontPhoto() {
        if (TextUtils.isEmpty(licenseFrontUrl)) {
            showToast("请上传行驶证照片");
            return false;
        } else {
            requestMap.put("drivingLicensePhoto", licenseFrontUrl);
            return true;
        }
    }

    private boolean validRoadLicensePhoto() {
        if (TextUtils.isEmpty(roadLiscenseUrl)) {
            showToast("请上传道路运输证照片");
            return false;
        } else {
            requestMap.put("transportCardPhoto", roadLiscenseUrl);
            return true;
        }
    }

    private boolean validInsurancePhoto() {
        if (TextUtils.isEmpty(insuranceUrl)) {
            showToast("请上传保险单照片");
            return false;
        } else {
            requestMap.put("insuranceCardPhoto", insuranceUrl);
            return true;
        }
    }

    private boolean validMancarPhoto() {
        if (TextUtils.isEmpty(mancarUrl)) {
            showToast("请上传人车照片");
            return false;
        } else {
            requestMap.put("carBodyPhoto", mancarUrl);
            return true;
        }
    }

    private boolean validCarLength() {
        if (TextUtils.isEmpty(carLengthEdit.getText().toString().trim())) {
            showToast("请输入车长");
            return false;
        } else {
            requestMap.put("carLength", carLengthEdit.getText().toString().trim());
            return true;
        }
    }

    private boolean validCarWidth() {
        if (TextUtils.isEmpty(carWidthEdit.getText().toString().trim())) {
            showToast("请输入车宽");
            return false;
        } else {
            requestMap.put("carWidth", carWidthEdit.getText().toString().trim());
            return true;
        }
    }

    private boolean validCarHeight() {
        if (TextUtils.isEmpty(carHeightEdit.getText().toString().trim())) {
            showToast("请输入车高");
            return false;
        } else {
            requestMap.put("carHeight", carHeightEdit.getText().toString().trim());
            return true;
        }
    }

    /**
     * Sent under the key "tonnage".
     */
    private boolean validCarToneWeight() {
        if (TextUtils.isEmpty(carTonnageEdit.getText().toString().trim())) {
            showToast("请输入核定载重");
            return false;
        } else {
            requestMap.put("tonnage", carTonnageEdit.getText().toString().trim());
            return true;
        }
    }

    /**
     * Sent under the key "tareWeight".
     */
    private boolean validCarTareWeight() {
        if (TextUtils.isEmpty(carTareweightEdit.getText().toString().trim())) {
            showToast("请输入车辆总重");
            return false;
        } else {
            requestMap.put("tareWeight", carTareweightEdit.getText().toString().trim());
            return true;
        }
    }


    /**
     * Asks for camera and storage together; requestEachCombined emits one combined Permission,
     * granted only when both are granted, which opens the picker. Otherwise a dialog offers the
     * system settings page for this app.
     */
    private void getPermission() {
        rxPermissions.requestEachCombined(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new io.reactivex.Observer<Permission>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        permissionDisposable = d;
                    }

                    @Override
                    public void onNext(Permission permission) {
                        if (permission.granted) {
                            showTakePhoto();
                        } else {
                            showAlertDlg("使用拍照功能，请开启拍照和读取手机储存权限", R.string.set,
                                    view -> {
                                        removeAlertDlg();
                                        // Builds a "package:" URI from this app's package name so
                                        // the system settings open on this app's detail page.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    }, R.string.refuse, view -> removeAlertDlg(), true);
                        }
                        // Disposed after the first emission, so each tap gets one answer and the
                        // subscription is released.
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
     * Creates the picture manager once, with its listener and cropping; later calls reuse it and
     * only show the chooser popup.
     */
    final void showTakePhoto() {
        if (selectPictureManager == null) {
            selectPictureManager = new SelectPictureManager(UploadCarInfoActivity.this);
            selectPictureManager.setPictureSelectListener(new SelectPictureManager.PictureSelectListener() {
                @Override
                public void onPictureSelect(final String path) {
                    // The picked file is compressed into ImageTool.getPath(); with ignoreBy(300),
                    // files under 300 KB are left uncompressed by Luban.
                    Luban.with(UploadCarInfoActivity.this)
                            .load(path)
                            .ignoreBy(300)
                            .setTargetDir(ImageTool.getPath())
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    // imgPath is set before the upload starts so that the image
                                    // observer can preview this local file when the server
                                    // answers.
                                    imgPath = file.getAbsolutePath();
                                    viewModel.uploadImg(imgPath);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Compression failure stops there: nothing is uploaded and the
                                    // slot's URL keeps its earlier value.
                                    showToast("照片压缩失败");
                                }
                            }).launch();
                }

                @Override
                public void throwError(Exception e) {
                    showToast("照片选择失败");
                }
            });
            selectPictureManager.setNeedCrop(true);
        }
        selectPictureManager.showSelectPicturePopupWindow();
    }


    /**
     * Activity results are passed on to the picture manager once it exists; before the first photo
     * tap it is null and only the superclass sees them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (selectPictureManager != null) {
            selectPictureManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Builds the single date picker used for both validity dates, showing only year, month and day
     * and allowing 1 Jan 1980 through 31 Dec 2099; Calendar months are zero-based, so 0 is January
     * and 11 is December.
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(1980, 0, 1);
        endDate.set(2099, 11, 31);

        // timeRequest 0 fills the start date and any other value fills the end date; both the Date
        // used by isValidDate and the formatted label text that is submitted are stored.
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            if (timeRequest == 0) {
                validStartDate = date;
                roadValidStartTv.setText(TimeFormat.getTimeYMD(date));
            } else {
                validEndDate = date;
                roadValidEndTv.setText(TimeFormat.getTimeYMD(date));
            }

        }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(18)//滚轮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText("")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(ContextCompat.getColor(this, R.color.top_bar_blue))//确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(this, R.color.top_bar_blue))//取消按钮文字颜色
                .setTitleBgColor(ContextCompat.getColor(this, R.color.divide_gray))//标题背景颜色
                .setBgColor(0xFF333333)//滚轮背景颜色
                .setDate(selectedDate)// 默认选中当前时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)
                .build();
    }


}
