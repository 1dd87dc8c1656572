/*
 * Drives the driver's "mine" tab: it shows the cached avatar, name and phone from SharedData,
 * routes row taps to other screens, and runs the avatar change. Tapping the avatar requests camera
 * and storage permission, then SelectPictureManager picks a photo, Luban compresses it, and
 * viewModel.uploadImg uploads it. Success on imgLiveData records imgUrl and calls uploadAvatar,
 * and success on uploadAvatarLiveData shows the local file and saves imgUrl as "avatar". On first
 * visibility the fragment fetches user info and caches the name and plate number that the refuel
 * upload requires. imgPath and imgUrl carry state between these asynchronous callbacks.
 */
package com.driver.www.mine;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.driver.www.R;
import com.driver.www.activity.WebActivity;
import com.driver.www.base.BaseVisibleFragment;
import com.driver.www.entity.DriverInfoBean;
import com.driver.www.entity.Status;
import com.driver.www.homepage.ContractActivity;
import com.driver.www.login.entity.ImageBean;
import com.driver.www.mine.viewmodel.MineViewModel;
import com.driver.www.util.ImageTool;
import com.driver.www.util.Property;
import com.driver.www.util.SelectPictureManager;
import com.driver.www.util.SharedData;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MineFragment extends BaseVisibleFragment implements View.OnClickListener {

    /**
     * Inflated once and reused by later onCreateView calls; onViewCreated looks up its views from
     * this field.
     */
    private View contentView;
    private ImageView avatarIv;
    /**
     * The same circle crop is used for the cached avatar and for a freshly uploaded one.
     */
    private RequestOptions requestOptions = RequestOptions.circleCropTransform();
    private RxPermissions rxPermissions;
    private MineViewModel viewModel;
    private String imgPath;
    private String imgUrl;


    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before any avatar tap reaches getPermission.
        rxPermissions = new RxPermissions(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Observers are registered in onAttach so viewModel is ready before onFragmentFirstVisible
        // calls getUserInfo.
        initViewModel();
    }


    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MineViewModel.class);
        // First step of the avatar upload; success leaves the progress dialog open because
        // uploadAvatar follows and its observer dismisses it.
        viewModel.imgLiveData.observe(this, resource -> {
            if (resource != null) {
                if (resource.status == Status.LOADING) {
                    showProgressDlg();
                } else if (resource.status == Status.ERROR) {
                    removeProgressDlg();
                    showToast(resource.msg);
                } else if (resource.status == Status.SUCCESS && resource.data != null) {
                    // The regex matches a single backslash, so "img\a.jpg" becomes
                    // Property.imgprefix() + "img/a.jpg"; uploadAvatar still receives the
                    // unmodified url.
                    imgUrl = Property.imgprefix() + resource.data.getUrl().replaceAll("\\\\", "/");
                    viewModel.uploadAvatar(resource.data.getUrl());
                }
            }
        });

        viewModel.uploadAvatarLiveData.observe(this, resource -> {
            if (resource != null) {
                if (resource.status == Status.LOADING) {
                    showProgressDlg();
                } else if (resource.status == Status.ERROR) {
                    removeProgressDlg();
                    showToast(resource.msg);
                } else if (resource.status == Status.SUCCESS) {
                    removeProgressDlg();
                    if (getContext() != null) {
                        // Shows the local compressed file, while the remote imgUrl is what gets
                        // cached and loaded the next time onViewCreated runs.
                        Glide.with(getContext()).load(imgPath).apply(requestOptions).into(avatarIv);
                    }
                    SharedData.getInstance().set("avatar",imgUrl);
                }
            }
        });

        // Only non-empty fields overwrite the cache, so an empty server value keeps the earlier
        // name or plate; the name label itself is not refreshed here.
        viewModel.userInfoLd.observe(this, resource -> {
            if(resource!=null){
                if(resource.status == Status.LOADING){
                    showProgressDlg();
                }else if(resource.status == Status.ERROR){
                    removeProgressDlg();
                    showToast(resource.msg);
                }else if(resource.status == Status.SUCCESS){
                    removeProgressDlg();
                    if(resource.data!=null){
                        if(!TextUtils.isEmpty(resource.data.getDirverName())){
                            SharedData.getInstance().set("_driver_name",resource.data.getDirverName());
                        }
                        if(!TextUtils.isEmpty(resource.data.getPlateNumber())){
                            SharedData.getInstance().set("plate_number",resource.data.getPlateNumber());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RelativeLayout myProfileRe = contentView.findViewById(R.id.my_profile_re);
        RelativeLayout settingRe = contentView.findViewById(R.id.setting_re);
        avatarIv = contentView.findViewById(R.id.avatar_iv);
        TextView userNameTv = contentView.findViewById(R.id.user_name_tv);
        TextView userPhoneTv = contentView.findViewById(R.id.user_phone_tv);
        RelativeLayout carInfoRe = contentView.findViewById(R.id.car_info_re);
        RelativeLayout myWalletRe = contentView.findViewById(R.id.my_wallet_re);
        RelativeLayout contractRe = contentView.findViewById(R.id.contract_re);
        RelativeLayout myBankCardRe = contentView.findViewById(R.id.my_bank_card_re);
        RelativeLayout refuelUploadRe = contentView.findViewById(R.id.refuel_upload_re);
        RelativeLayout setWithdrawPasswordRe = contentView.findViewById(R.id.set_withdraw_password_re);
        RelativeLayout shopRe = contentView.findViewById(R.id.shop_re);
        // The cached avatar is loaded only when a URL is stored and the fragment has a context.
        if(!TextUtils.isEmpty(SharedData.getInstance().getString("avatar"))&&getContext()!=null) {
            Glide.with(getContext()).load(SharedData.getInstance().getString("avatar")).apply(requestOptions).into(avatarIv);
        }
        if(!TextUtils.isEmpty(SharedData.getInstance().getString("_driver_name"))){
            userNameTv.setText(SharedData.getInstance().getString("_driver_name"));
        }
        myProfileRe.setOnClickListener(this);
        settingRe.setOnClickListener(this);
        avatarIv.setOnClickListener(this);
        carInfoRe.setOnClickListener(this);
        myWalletRe.setOnClickListener(this);
        contractRe.setOnClickListener(this);
        myBankCardRe.setOnClickListener(this);
        refuelUploadRe.setOnClickListener(this);
        shopRe.setOnClickListener(this);
        setWithdrawPasswordRe.setOnClickListener(this);

        // The phone label keeps its layout text when no phone is cached.
        if(!TextUtils.isEmpty(SharedData.getInstance().getString("user_phone"))){
            userPhoneTv.setText(SharedData.getInstance().getString("user_phone"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_profile_re:// 个人资料
                startActivity(new Intent(getContext(), UploadMyProfileActivity.class));
                break;
            case R.id.setting_re:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.avatar_iv:
                getPermission();
                break;
            case R.id.car_info_re://车辆信息填写
                startActivity(new Intent(getContext(), UploadCarInfoActivity.class));
                break;
            case R.id.my_wallet_re://我的钱包
                startActivity(new Intent(getContext(), WalletActivity.class));
                break;
            case R.id.contract_re://电子合同签署
                startActivity(new Intent(getContext(), ContractActivity.class));
                break;
            case R.id.my_bank_card_re://我的银行卡
                startActivity(new Intent(getContext(), MyBankCardActivity.class));
                break;
            case R.id.refuel_upload_re://加油上传
                // Both cached values are required, and the name is checked first, so when both are
                // missing only the profile prompt is shown.
                if(TextUtils.isEmpty(SharedData.getInstance().getString("_driver_name"))){
                    showToast("请先完善个人资料");
                    return;
                }
                if(TextUtils.isEmpty(SharedData.getInstance().getString("plate_number"))){
                    showToast("请先完善车辆信息");
                    return;
                }
                startActivity(new Intent(getContext(), RefuelUploadActivity.class));
                break;
            case R.id.shop_re:
                // WebActivity receives the page address under "url" and its title under
                // "webTittle".
                Intent intent = new Intent(getContext(),WebActivity.class);
                intent.putExtra("url","http://203.0.113.10/SellSystem/");
                intent.putExtra("webTittle","在线商城");
                startActivity(intent);
                break;
            case R.id.set_withdraw_password_re:
                startActivity(new Intent(getContext(), SetWalletPassWordActivity.class));
                break;
        }
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Depends on viewModel having been set in onAttach.
        viewModel.getUserInfo();
    }

    /**
     * Holds only the latest permission subscription; a new tap replaces it, and only that one is
     * disposed in onDestroy.
     */
    private Disposable perDisposable;
    public void getPermission() {
        // requestEachCombined emits one combined result that is granted only when both permissions
        // are granted; otherwise a dialog offers this app's system settings page.
        perDisposable = rxPermissions.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(permission -> {
            if (!permission.granted) {
                if (getContext() != null) {
                    showAlertDlg("使用拍照功能，请开启拍照和读取手机储存权限", R.string.set, view -> {
                        removeAlertDlg();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI built from this app's package name opens its own details
                        // page.
                        intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                        startActivity(intent);
                    }, R.string.refuse, view -> removeAlertDlg(), true);
                }
            } else {
                showPicture();
            }
        });
    }

    SelectPictureManager selectPictureManager;

    private void showPicture() {
        // A new manager is made on each selection and kept in the field so onActivityResult can
        // forward results to it.
        selectPictureManager = new SelectPictureManager(getActivity());
        selectPictureManager.setPictureSelectListener(new SelectPictureManager.PictureSelectListener() {
            @Override
            public void onPictureSelect(String path) {

                Luban.with(getContext())
                        .load(path)
                        .ignoreBy(300)
                        .setTargetDir(ImageTool.getPath())
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                // Stored before uploading because the uploadAvatarLiveData success
                                // handler later loads this path into the avatar view.
                                imgPath = file.getAbsolutePath();
                                viewModel.uploadImg(imgPath);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On compression failure nothing is uploaded and imgPath keeps its
                                // previous value.
                                showToast("照片压缩失败");
                            }
                        }).launch();
            }

            @Override
            public void throwError(Exception e) {
                showToast("照片选择失败");
            }
        });
        // With cropping off, the selected path goes straight to compression.
        selectPictureManager.setNeedCrop(false);
        selectPictureManager.showSelectPicturePopupWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards camera or gallery results started by the manager; the field stays null until
        // the first avatar selection.
        if (selectPictureManager != null) {
            selectPictureManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending permission result from reaching this fragment after it is
        // destroyed.
        if(perDisposable!=null){
            perDisposable.dispose();
        }
    }
}
