/*
 * Registration screen for a driver account. It reads a phone number, verification code, password
 * and confirmation, and sends either a code request or a registration through RegisterViewModel.
 * It watches that ViewModel's two LiveData streams to show loading, success and failure dialogs.
 * After a successful registration it stores the driver id, token and phone in SharedData, then
 * opens MainTabActivity once the success dialog is dismissed. Each click first asks for
 * READ_PHONE_STATE through RxPermissions, whose callback sets the flag that gates every IMEI read.
 * Those permission subscriptions are kept in a CompositeDisposable that is cleared in onDestroy.
 */
package com.driver.www.login;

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
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.activity.MainTabActivity;
import com.driver.www.base.BaseActivity;
import com.driver.www.customerview.LoadingDialog;
import com.driver.www.entity.Status;
import com.driver.www.login.viewModel.RegisterViewModel;
import com.driver.www.util.AndroidTool;
import com.driver.www.util.SharedData;
import com.driver.www.util.StatusBarUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Input fields, read and trimmed both by the valid* checks and by onClick.
     */
    private EditText phoneNumEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Only ever set to true, by the grant branch in getPermission; it gates every
     * AndroidTool.getIMEI call in onClick.
     */
    private boolean isHaveImeiPermission = false;
    private RegisterViewModel registerViewModel;
    private RxPermissions rxPermissions;
    /**
     * Holds each permission subscription so that onDestroy can dispose them together.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        StatusBarUtil.StatusBarDarkMode(this);
        // Created before any view is wired, so getPermission never runs without it.
        rxPermissions = new RxPermissions(this);
        // Views are bound before the observers are registered, so callbacks that show dialogs or
        // toasts happen after the layout exists.
        initViews();
        initViewModel();
    }

    private void initViewModel(){
        // The ViewModel is scoped to this activity and outlives configuration changes, so after a
        // rotation the new observers receive the latest Resource again.
        registerViewModel = ViewModelProviders.of(this).get(RegisterViewModel.class);
        // Each Resource carries a status of LOADING, SUCCESS or ERROR, which maps to the loading
        // dialog, the success path or the failure dialog.
        registerViewModel.registerLiveData.observe(this, resource -> {
            if (resource == null) return;
            if (resource.status == Status.SUCCESS) {
                // A SUCCESS with null data stores nothing and does not navigate.
                if(resource.data != null){
                    SharedData.getInstance().set("driver_id" , resource.data.getDirverId());
                    SharedData.getInstance().set("driver_token" , resource.data.getToken());
                    SharedData.getInstance().set("user_phone" , resource.data.getPhone());
                    // Navigation waits for onDismiss so that the success dialog is seen first;
                    // onAnimEnd does nothing.
                    setDialogSuccess("注册成功", new LoadingDialog.OnAnimEndListener() {
                        @Override
                        public void onDismiss(LoadingDialog dialog) {
                            startActivity(new Intent(RegisterActivity.this, MainTabActivity.class));
                        }

                        @Override
                        public void onAnimEnd(LoadingDialog dialog) {

                        }
                    });
                }
            }else if(resource.status == Status.ERROR){
                setDialogFailed("注册失败");
                // Shows the server's message after the generic failure dialog.
                showToast(resource.msg);
            }else if(resource.status == Status.LOADING){
                showLoadingDialog("加载中...");
            }
        });
        // Same status handling for the code request; success only shows a dialog and keeps no
        // state here.
        registerViewModel.codeLiveData.observe(this , resource -> {
            if (resource == null) return;
            if (resource.status == Status.SUCCESS) {
                setDialogSuccess("验证码已发送");
            }else if(resource.status == Status.ERROR){
                setDialogFailed("发送失败");
                showToast(resource.msg);
            }else if(resource.status == Status.LOADING){
                showLoadingDialog("发送中...");
            }
        });
    }

    private void initViews() {
        phoneNumEdit = findViewById(R.id.num_edit);
        codeEdit = findViewById(R.id.code_edit);
        passwordEdit = findViewById(R.id.password_edit);
        confirmPasswordEdit = findViewById(R.id.confirm_password_edit);
        Button registerBtn = findViewById(R.id.register_btn);
        TextView sendCodeTv = findViewById(R.id.send_code_tv);
        registerBtn.setOnClickListener(this);
        sendCodeTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code_tv:
                // The flag tested next is set by the permission callback, so the request is sent
                // only once a grant has been recorded.
                getPermission();
                if(isHaveImeiPermission && validPhoneNum()){
                    registerViewModel.getRegisterCode( phoneNumEdit.getText().toString().trim()
                            , AndroidTool.getIMEI(this));
                }
                break;
            case R.id.register_btn:
                getPermission();
                if (isHaveImeiPermission){
                    // The IMEI is saved under "_imei" before the fields are validated, so it is
                    // stored even when validation fails.
                    SharedData.getInstance().set("_imei" , AndroidTool.getIMEI(this));
                    // && stops at the first failing check, so only one toast appears; with an
                    // empty code and a short password, only the missing-code toast is shown.
                    if (validPhoneNum()&&
                            validSecurityCode() &&
                            validPassWord() &&
                            validConfirmPassWord()) {
                        // The password is passed as trimmed plain text; LoginSource hashes it
                        // before it is sent.
                        registerViewModel.register(phoneNumEdit.getText().toString().trim(),
                                AndroidTool.getIMEI(this),
                                codeEdit.getText().toString().trim(),
                                passwordEdit.getText().toString().trim());
                    }
                }
                break;
        }
    }

    /**
     * Checks for emptiness first, then the format through AndroidTool.isMobileNO; each failure
     * shows its own toast.
     */
    private boolean validPhoneNum() {
        if (TextUtils.isEmpty(phoneNumEdit.getText().toString().trim())) {
            showToast("请输入手机号码");
            return false;
        }

        if (!AndroidTool.isMobileNO(phoneNumEdit.getText().toString().trim())) {
            showToast("请输入有效的手机号码");
            return false;
        }
        return true;
    }

    /**
     * Only checks that the code is present; whether it is correct is left to the server.
     */
    private boolean validSecurityCode() {
        if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            showToast("请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * Checks for emptiness, then passes the value to AndroidTool.isPwd.
     */
    private boolean validPassWord() {
        if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            showToast("请输入密码");
            return false;
        }

        if (!AndroidTool.isPwd(passwordEdit.getText().toString().trim())) {
            showToast("密码长度8-20位");
            return false;
        }
        return true;
    }

    private boolean validConfirmPassWord() {
        if (TextUtils.isEmpty(confirmPasswordEdit.getText().toString().trim())) {
            showToast("请输入确认密码");
            return false;
        }

        // Both values are trimmed before comparing, so "abc12345 " and "abc12345" count as
        // matching.
        if (!confirmPasswordEdit.getText().toString().trim().equals(passwordEdit.getText().toString().trim())) {
            showToast("请确认两次密码输入是否一致");
            return false;
        }
        return true;
    }

    public void getPermission(){
      // When permission is granted, the flag is set; when it is refused, an alert offers to open
      // this app's settings page or to close the alert.
      disposable.add(rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(granted -> {
                    if(granted){
                        isHaveImeiPermission = true;
                    }else{
                        showAlertDlg("请读取手机IMEI权限", R.string.set, v -> {
                            removeAlertDlg();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Builds a "package:" URI for this app so that
                            // ACTION_APPLICATION_DETAILS_SETTINGS opens its own details page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }, R.string.refuse, v -> {
                            removeAlertDlg();
                        }, true);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops pending permission callbacks from reaching the destroyed activity.
        disposable.dispose();
    }
}
