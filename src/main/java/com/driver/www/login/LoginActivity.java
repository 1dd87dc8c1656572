/*
 * Runs the driver login screen, which offers two modes, SMS code and password, and sends the
 * chosen request through LoginViewModel. One click handler serves every tappable view that
 * initViews registers. The get-code and login actions first request READ_PHONE_STATE through
 * getPermission, which sets isHaveImeiPermission. The IMEI is then sent with the phone number to
 * the view model. Three LiveData observers react to the results. On success they copy the driver's
 * details into SharedData and open MainTabActivity. After a code is sent, a 60-second countdown
 * runs on the get-code button.
 */
package com.driver.www.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.activity.MainTabActivity;
import com.driver.www.base.BaseActivity;
import com.driver.www.customerview.LoadingDialog;
import com.driver.www.entity.Status;
import com.driver.www.login.entity.UserInfoBean;
import com.driver.www.login.viewModel.LoginViewModel;
import com.driver.www.util.AndroidTool;
import com.driver.www.util.Property;
import com.driver.www.util.SharedData;
import com.driver.www.util.StatusBarUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Uses dialog, toast and soft-input helpers from BaseActivity. One instance is the click listener
 * for every view bound in initViews.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-private and read through the captured activity inside the observers. It is both the
     * get-code button and the countdown label, and its clickability blocks repeat requests during
     * the countdown.
     */
    TextView getCodeTv;
    private TextView codeLoginTv;
    private TextView passwordLoginTv;
    private View codeLoginIndicator;
    private View passwordLoginIndicator;
    private EditText phoneNumEdit;
    private EditText securityCodeEdit;
    private EditText passwordInputEdit;
    private ImageView showOrHideIv;
    private RelativeLayout codeInputRe;
    private RelativeLayout passwordInputRe;
    //标识是否有读取imei的权限
    private Boolean isHaveImeiPermission = false;
    /**
     * Tracks whether the password field is masked. It starts true to match the masked default, and
     * only the show_or_hide_re click flips it.
     */
    private boolean isHide = true;

    /**
     * Supplies codeLiveData, codeLoginLiveData and passwordLoginLiveData. Each carries a resource
     * with a status, optional data and a message.
     */
    private LoginViewModel viewModel;
    /**
     * Holds the permission requests and the code countdown. It is disposed in onDestroy.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Created in onCreate before any click can happen, so getPermission never finds it null.
     */
    private RxPermissions rxPermissions;
    /**
     * 0: 代表短信.
     * 1: 代表密码
     */
    private static int LOGIN_TYPE = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isCanGoBack = false;
        StatusBarUtil.StatusBarDarkMode(this);
        rxPermissions = new RxPermissions(this);
        // Views are bound before the observers are registered, because the observer callbacks
        // touch getCodeTv and the dialogs.
        initViews();
        initViewModel();
    }


    private void initViewModel() {
        LoginActivity activity = this;
        // ViewModelProviders keys the view model to this activity. A recreated activity gets the
        // same LoginViewModel and re-attaches to its LiveData.
        viewModel = ViewModelProviders.of(activity).get(LoginViewModel.class);

        setCodeLoginObserve();

        // Handles password-login results. A SUCCESS with null data matches none of the branches,
        // so nothing happens and any loading dialog stays up.
        viewModel.passwordLoginLiveData.observe(activity, resource -> {
            if (resource != null) {
                if ((resource.status == Status.SUCCESS) && (resource.data != null)) {
                    // The session keys are written before navigation, so MainTabActivity can read
                    // them from SharedData.
                    SharedData.getInstance().set("driver_id", resource.data.getDirverId());
                    SharedData.getInstance().set("driver_token", resource.data.getToken());
                    SharedData.getInstance().set("user_phone", resource.data.getPhone());

                    //司机姓名
                    if (!TextUtils.isEmpty(resource.data.getDirverName()))
                        SharedData.getInstance().set("_driver_name", resource.data.getDirverName());
                    //头像
                    String uriHead = Property.imgprefix();
                    if (!TextUtils.isEmpty(resource.data.getHeadPortrait())) {
                        // The image prefix is prepended, and every backslash in the stored path
                        // becomes a forward slash. The regex "\\\\" matches one literal backslash,
                        // so "head\a.png" becomes prefix + "head/a.png".
                        SharedData.getInstance().set("avatar", uriHead + resource.data.getHeadPortrait().replaceAll("\\\\", "/"));
                    }

                    //车牌号
                    if (!TextUtils.isEmpty(resource.data.getPlateNumber())) {
                        SharedData.getInstance().set("plate_number", resource.data.getPlateNumber());
                    }

                    // Navigation waits for the dialog's dismiss callback, so the success animation
                    // finishes before MainTabActivity starts. onAnimEnd does nothing on purpose.
                    activity.setDialogSuccess("登录成功", new LoadingDialog.OnAnimEndListener() {
                        @Override
                        public void onAnimEnd(LoadingDialog dialog) {

                        }

                        @Override
                        public void onDismiss(LoadingDialog dialog) {
                            activity.startActivity(new Intent(activity, MainTabActivity.class));
                        }
                    });


                } else if (resource.status == Status.ERROR) {
                    activity.setDialogFailed("登录失败");
                    activity.showToast(resource.msg);
                } else if (resource.status == Status.LOADING) {
                    activity.showLoadingDialog("登录中...");
                }
            }
        });

        // Handles the send-code result. Only SUCCESS starts the countdown; ERROR shows the failure
        // dialog plus the server message.
        viewModel.codeLiveData.observe(activity, resource -> {
            if (resource != null) {
                if (resource.status == Status.SUCCESS) {
                    activity.setDialogSuccess("验证码已发送");
                    // interval(0, 1s) emits 0, 1, 2, … starting at once. take(61) keeps 0..60, and
                    // map turns them into 60..0. The label therefore counts down from 60 to 0 over
                    // 60 seconds, then completes.
                    Observable.interval(0, 1, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .take(61)
                            .map(aLong -> 60 - aLong)
                            .doOnSubscribe(disposable -> {
                                // The button is disabled and grayed when the subscription starts,
                                // before the first tick, so it can't be tapped twice.
                                activity.getCodeTv.setClickable(false);
                                activity.getCodeTv.setTextColor(ContextCompat.getColor(activity, R.color.code_text_gray));
                            })
                            .subscribe(new Observer<Long>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // The countdown's Disposable joins the shared composite, so
                                    // onDestroy stops the timer and no later callback touches a
                                    // destroyed activity.
                                    disposable.add(d);
                                }

                                @SuppressLint("DefaultLocale")
                                @Override
                                public void onNext(Long aLong) {
                                    // observeOn moves each tick to the main thread, which is why
                                    // the view can be updated here. The %d receives the remaining
                                    // seconds, 60 down to 0.
                                    activity.getCodeTv.setText(String.format(Locale.getDefault(), "重行获取(%d)", aLong));
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {
                                    // Runs after the tick that shows 0. It restores the clickable
                                    // state, the default label and the black color.
                                    activity.getCodeTv.setClickable(true);
                                    activity.getCodeTv.setText("获取验证码");
                                    activity.getCodeTv.setTextColor(ContextCompat.getColor(activity, R.color.code_text_black));
                                }
                            });
                } else if (resource.status == Status.ERROR) {
                    activity.setDialogFailed("发送失败");
                    activity.showToast(resource.msg);
                } else if (resource.status == Status.LOADING) {
                    activity.showLoadingDialog("发送中...");
                }
            }
        });
    }

    /**
     * Handles SMS-code login results the same way as the password observer, with two differences.
     * It removes the progress dialog first. It also stores the driver name even when it is empty,
     * while the password path skips an empty name.
     */
    private void setCodeLoginObserve() {
        LoginActivity activity = this;
        viewModel.codeLoginLiveData.observe(activity, resource -> {
            if (resource != null) {
                if ((resource.status == Status.SUCCESS) && (resource.data != null)) {
                    // Called only on this success path; the password-login observer does not call
                    // it.
                    activity.removeProgressDlg();
                    SharedData.getInstance().set("driver_id", resource.data.getDirverId());
                    SharedData.getInstance().set("driver_token", resource.data.getToken());
                    SharedData.getInstance().set("user_phone", resource.data.getPhone());
                    SharedData.getInstance().set("_driver_name", resource.data.getDirverName());

                    //头像
                    String uriHead = Property.imgprefix();
                    if (!TextUtils.isEmpty(resource.data.getHeadPortrait())) {
                        SharedData.getInstance().set("avatar", uriHead + resource.data.getHeadPortrait().replaceAll("\\\\", "/"));
                    }

                    //车牌号
                    if (!TextUtils.isEmpty(resource.data.getPlateNumber())) {
                        SharedData.getInstance().set("plate_number", resource.data.getPlateNumber());
                    }

                    activity.setDialogSuccess("登录成功", new LoadingDialog.OnAnimEndListener() {
                        @Override
                        public void onAnimEnd(LoadingDialog dialog) {

                        }

                        @Override
                        public void onDismiss(LoadingDialog dialog) {
                            activity.startActivity(new Intent(activity, MainTabActivity.class));
                        }
                    });


                } else if (resource.status == Status.ERROR) {
                    activity.setDialogFailed("登录失败");
                    activity.showToast(resource.msg);
                } else if (resource.status == Status.LOADING) {
                    activity.showLoadingDialog("登录中...");
                }
            }
        });
    }


    /**
     * Binds the views and points every tappable one at this activity's onClick. Local-only views
     * need no field because onClick matches them by id.
     */
    private void initViews() {
        TextView forgetPasswordTv = findViewById(R.id.forget_password_tv);
        TextView registerTv = findViewById(R.id.register_tv);
        RelativeLayout codeLoginTvRe = findViewById(R.id.code_login_re);
        RelativeLayout passwordLoginRe = findViewById(R.id.password_login_re);
        codeLoginTv = findViewById(R.id.code_login_tv);
        passwordLoginTv = findViewById(R.id.password_login_tv);
        codeLoginIndicator = findViewById(R.id.code_login_indicator);
        passwordLoginIndicator = findViewById(R.id.password_login_indicator);
        codeInputRe = findViewById(R.id.code_input_re);
        passwordInputRe = findViewById(R.id.password_input_re);
        phoneNumEdit = findViewById(R.id.phone_num_edit);
        securityCodeEdit = findViewById(R.id.security_code_edit);
        passwordInputEdit = findViewById(R.id.password_input_edit);
        showOrHideIv = findViewById(R.id.show_or_hide_iv);
        RelativeLayout showOrHideRe = findViewById(R.id.show_or_hide_re);

        RelativeLayout phoneNumRe = findViewById(R.id.phone_input_re);

        Button loginBtn = findViewById(R.id.login_btn);
        getCodeTv = findViewById(R.id.get_code_tv);


        // LOGIN_TYPE is static, so a value left by an earlier instance would survive. Resetting it
        // to 0 here makes each new screen start in SMS mode, matching the selected code tab.
        codeLoginTv.setSelected(true);
        LOGIN_TYPE = 0;

        forgetPasswordTv.setOnClickListener(this);

        registerTv.setOnClickListener(this);

        codeLoginTvRe.setOnClickListener(this);

        passwordLoginRe.setOnClickListener(this);

        loginBtn.setOnClickListener(this);

        getCodeTv.setOnClickListener(this);

        phoneNumRe.setOnClickListener(this);

        codeInputRe.setOnClickListener(this);

        passwordInputRe.setOnClickListener(this);

        showOrHideRe.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id. Ids not listed fall through and do nothing.
        switch (view.getId()) {
            case R.id.forget_password_tv:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.register_tv:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            // Switching tabs flips the selected state and the indicator colors, and shows one
            // input group while hiding the other. The login button later reads LOGIN_TYPE to
            // choose the request.
            case R.id.code_login_re:
                codeLoginTv.setSelected(true);
                passwordLoginTv.setSelected(false);
                codeLoginIndicator.setBackgroundColor(getResources().getColor(R.color.tab_blue));
                passwordLoginIndicator.setBackgroundColor(getResources().getColor(R.color.tab_gray));
                LOGIN_TYPE = 0;
                codeInputRe.setVisibility(View.VISIBLE);
                passwordInputRe.setVisibility(View.GONE);
                break;
            case R.id.password_login_re:
                codeLoginTv.setSelected(false);
                passwordLoginTv.setSelected(true);
                codeLoginIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_gray));
                passwordLoginIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.tab_blue));
                codeInputRe.setVisibility(View.GONE);
                passwordInputRe.setVisibility(View.VISIBLE);
                LOGIN_TYPE = 1;
                break;
            case R.id.get_code_tv:
                //发送验证码前 获取本机IMEI 权限
                getPermission();
                //通过本机IMEI发送验证码
                if (isHaveImeiPermission && validPhoneNum()) {
                    // Sends only when the flag is already true and the phone number passes. The
                    // IMEI goes with the number as the second argument.
                    viewModel.getSecurityCode(phoneNumEdit.getText().toString().trim(), AndroidTool.getIMEI(this));
                }
                break;
            case R.id.login_btn:
                //验证码登录 与 密码登录
                getPermission();
                // isHaveImeiPermission is only ever set to true, inside the getPermission
                // callback. Once granted, it stays true for the life of the activity.
                if (isHaveImeiPermission) {
                    //保存本机IMEI
                    SharedData.getInstance().set("_imei", AndroidTool.getIMEI(this));
                    if (LOGIN_TYPE == 0) {
                        //短信校验码登录
                        if (validPhoneNum() && validSecurityCode()) {
                            viewModel.serviceCodeLogin(phoneNumEdit.getText().toString().trim(),
                                    AndroidTool.getIMEI(this),
                                    securityCodeEdit.getText().toString().trim());
                        }
                    } else if (LOGIN_TYPE == 1) {
                        //密码登录
                        if (validPhoneNum() && validPassword()) {
                            // Sends the trimmed phone number, the IMEI and the trimmed password.
                            // Surrounding spaces in the password are dropped.
                            viewModel.passwordLogin(phoneNumEdit.getText().toString().trim(),
                                    AndroidTool.getIMEI(this),
                                    passwordInputEdit.getText().toString().trim());
                        }
                    }
                }
                break;
            case R.id.phone_input_re:
                showSoftInputFromWindow(phoneNumEdit);
                break;
            case R.id.code_input_re:
                showSoftInputFromWindow(securityCodeEdit);
                break;
            case R.id.password_input_re:
                showSoftInputFromWindow(passwordInputEdit);
                break;
            case R.id.show_or_hide_re:
                // Toggles between plain and masked text and swaps the eye icon to match the new
                // isHide value.
                if (isHide) {
                    isHide = false;
                    showOrHideIv.setImageResource(R.mipmap.show_password);
                    //设置EditText文本为可见的
                    passwordInputEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor back to the end of the text after the transformation method
                    // changes.
                    passwordInputEdit.setSelection(passwordInputEdit.getText().toString().length());
                } else {
                    isHide = true;
                    showOrHideIv.setImageResource(R.mipmap.hide_password_icon);
                    //设置EditText文本为隐藏的
                    passwordInputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInputEdit.setSelection(passwordInputEdit.getText().toString().length());
                }
                break;
        }
    }

    /**
     * 校验手机号码
     */
    private boolean validPhoneNum() {
        // Checks run in order on trimmed text, so input of only spaces counts as empty. Each
        // failure shows its own toast and returns false, and the format check is left to
        // AndroidTool.isMobileNO.
        if (TextUtils.isEmpty(phoneNumEdit.getText().toString().trim())) {
            showToast("请输入手机号码");
            return false;
        }
        if (!(AndroidTool.isMobileNO(phoneNumEdit.getText().toString().trim()))) {
            showToast("请输入有效的手机号码");
            return false;
        }
        return true;
    }

    /**
     * 校验验证码是否为空
     */
    private boolean validSecurityCode() {
        // Only checks that the code is not empty after trimming; its length and format are left to
        // the server.
        if (TextUtils.isEmpty(securityCodeEdit.getText().toString().trim())) {
            showToast("请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * 校验 密码校验
     */
    private boolean validPassword() {
        if (TextUtils.isEmpty(passwordInputEdit.getText().toString().trim())) {
            showToast("请输入密码");
            return false;
        }

        // The rule comes from AndroidTool.isPwd. The toast text only names the 8–20 length that
        // users are told.
        if (!(AndroidTool.isPwd(passwordInputEdit.getText().toString().trim()))) {
            showToast("密码长度8-20位");
            return false;
        }

        return true;
    }

    @Override
    public void showAlertDlg(String content, int rightTextId, View.OnClickListener rightTextOnClickListener, int leftTextId, View.OnClickListener leftTextOnClickListener, boolean cancelable) {
        super.showAlertDlg(content, rightTextId, rightTextOnClickListener, leftTextId, leftTextOnClickListener, cancelable);
    }

    /**
     * 读取本机IMEI权限请求
     */
    public void getPermission() {
        // The RxPermissions request emits one Boolean per call. true sets the flag; false opens an
        // alert whose set button leads to system settings and whose refuse button just closes it.
        // Each subscription joins the composite so it is released in onDestroy.
        LoginActivity activity = this;
        disposable.add(rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        activity.isHaveImeiPermission = true;
                    } else {
                        activity.showAlertDlg("请读取手机IMEI权限", R.string.set, v -> {
                            activity.removeAlertDlg();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package:" URI holding this app's package name makes
                            // ACTION_APPLICATION_DETAILS_SETTINGS open this app's own details
                            // page, where the permission can be granted.
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }, R.string.refuse, v -> {
                            activity.removeAlertDlg();
                        }, true);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the permission subscriptions and the countdown held in the composite.
        disposable.dispose();
    }
}
