/*
 * Drives a password-reset screen where the user enters a phone number, a verification code and a
 * new password twice. Both action taps first request READ_PHONE_STATE through RxPermissions, then
 * validate the inputs and call the view model with the phone number and the device IMEI. The view
 * model reports each request through its own LiveData as LOADING, SUCCESS or ERROR, and those
 * states drive a loading dialog. A successful reset opens LoginActivity once that dialog is
 * dismissed. The permission flag is written only by the asynchronous permission callback and read
 * by the click handler.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.base.BaseActivity;
import com.driver.www.customerview.LoadingDialog;
import com.driver.www.entity.Status;
import com.driver.www.login.viewModel.ForgetPasswordViewModel;
import com.driver.www.util.AndroidTool;
import com.driver.www.util.SharedData;
import com.driver.www.util.StatusBarUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneNumEdit, codeEdit, passwordEdit, confirmPasswordEdit;
    private ForgetPasswordViewModel forgetPasswordViewModel;
    /**
     * Set only to true, inside the permission callback, so once granted it stays true for the life
     * of the activity.
     */
    private boolean isHaveImeiPermission = false;
    private RxPermissions rxPermissions;
    /**
     * Each action tap adds one more permission subscription here, and all of them are disposed
     * together in onDestroy.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        StatusBarUtil.StatusBarDarkMode(this);
        // Created once and reused for every request made in getPermission.
        rxPermissions = new RxPermissions(this);
        initViews();
        initViewModel();
    }

    /**
     * The row layouts only forward taps to onClick, which opens the soft keyboard on the matching
     * field.
     */
    private void initViews(){
        RelativeLayout phoneRe = findViewById(R.id.phonenum_re);
        RelativeLayout codeRe = findViewById(R.id.code_re);
        RelativeLayout passwordRe = findViewById(R.id.password_re);
        RelativeLayout confirmPasswordRe = findViewById(R.id.confirm_password_re);
        phoneNumEdit = findViewById(R.id.phonenum_edit);
        codeEdit = findViewById(R.id.code_edit);
        passwordEdit = findViewById(R.id.password_edit);
        confirmPasswordEdit = findViewById(R.id.confirm_password_edit);
        TextView getCodeTv = findViewById(R.id.get_code_tv);
        Button doneBtn = findViewById(R.id.done_btn);

        phoneRe.setOnClickListener(this);
        codeRe.setOnClickListener(this);
        passwordRe.setOnClickListener(this);
        confirmPasswordRe.setOnClickListener(this);
        getCodeTv.setOnClickListener(this);
        doneBtn.setOnClickListener(this);
    }

    private void initViewModel(){
        forgetPasswordViewModel = ViewModelProviders.of(this).get(ForgetPasswordViewModel.class);
        // Null values are ignored; LOADING opens the loading dialog, and SUCCESS or ERROR switches
        // that dialog to a success or failure state.
        forgetPasswordViewModel.codeLiveData.observe(this,codeVal ->{
            if (codeVal!=null){
                if (codeVal.status == Status.SUCCESS){
                    setDialogSuccess("验证码已发送");
                }else if (codeVal.status == Status.ERROR){
                    setDialogFailed("发送失败");
                    showToast(codeVal.msg);
                }else if (codeVal.status == Status.LOADING){
                    showLoadingDialog("发送中...");
                }
            }
        });

        forgetPasswordViewModel.resetLiveData.observe(this,resetResult -> {
            if (resetResult!=null){
                if (resetResult.status == Status.SUCCESS){
                    // The listener's animation-end callback is empty, so navigation to the login
                    // screen happens only when the success dialog is dismissed.
                    setDialogSuccess("密码重设成功", new LoadingDialog.OnAnimEndListener() {
                        @Override
                        public void onAnimEnd(LoadingDialog dialog) {

                        }

                        @Override
                        public void onDismiss(LoadingDialog dialog) {
                            startActivity(new Intent(ForgetPasswordActivity.this,LoginActivity.class));
                        }
                    });
                }else if (resetResult.status == Status.ERROR){
                    setDialogFailed("密码重设失败");
                    // The failure dialog's text is fixed, so the specific reason reaches the user
                    // only through this toast of the result message.
                    showToast(resetResult.msg);
                }else if (resetResult.status == Status.LOADING){
                    showLoadingDialog("加载中...");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.phonenum_re:
                showSoftInputFromWindow(phoneNumEdit);
                break;
            case R.id.code_re:
                showSoftInputFromWindow(codeEdit);
                break;
            case R.id.password_re:
                showSoftInputFromWindow(passwordEdit);
                break;
            case R.id.confirm_password_re:
                showSoftInputFromWindow(confirmPasswordEdit);
                break;
            case R.id.get_code_tv:
                // The flag is checked right after subscribing, so only a permission result already
                // delivered by then counts; otherwise nothing is sent on this tap.
                getPermission();
                // The && short-circuits, so phone validation and its toasts run only when the
                // permission is already held.
                if (isHaveImeiPermission && validPhoneNum()){
                    forgetPasswordViewModel.getCode(phoneNumEdit.getText().toString().trim(),AndroidTool.getIMEI(this));
                }

                break;
            case R.id.done_btn:
                getPermission();
                if (isHaveImeiPermission){
                    // The IMEI is stored under "_imei" before validation runs, so it is saved even
                    // when the inputs are rejected.
                    SharedData.getInstance().set("_imei", AndroidTool.getIMEI(this));
                    // The checks run in order and stop at the first failure, so only one toast
                    // appears; a valid phone with an empty code shows just the prompt for the
                    // code.
                    if (validPhoneNum()
                        && validSecurityCode()
                        && validPassWord()
                        && validConfirmPassWord()){
                        forgetPasswordViewModel.resetPassword(phoneNumEdit.getText().toString().trim(),
                                AndroidTool.getIMEI(this),codeEdit.getText().toString().trim(),
                                passwordEdit.getText().toString().trim());
                    }else{
                        // Returning here has the same effect as the break below, since nothing
                        // follows the switch.
                        return;
                    }
                }
                break;
        }
    }

    /**
     * The text is trimmed before each check, so input made only of spaces counts as empty, and the
     * trimmed number is what gets sent.
     */
    private boolean validPhoneNum(){
        if (TextUtils.isEmpty(phoneNumEdit.getText().toString().trim())){
            showToast("请输入手机号码");
            return false;
        }
        if (!AndroidTool.isMobileNO(phoneNumEdit.getText().toString().trim())){
            showToast("请输入有效的手机号码");
            return false;
        }
        return true;
    }

    private boolean validSecurityCode(){
        if (TextUtils.isEmpty(codeEdit.getText().toString().trim())){
            showToast("请输入验证码");
            return false;
        }

        return true;
    }

    /**
     * The format rule is delegated to AndroidTool.isPwd. The trimmed password checked here is the
     * same value passed to resetPassword.
     */
    private boolean validPassWord(){
        if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())){
            showToast("请输入密码");
            return false;
        }

        if (!AndroidTool.isPwd(passwordEdit.getText().toString().trim())){
            showToast("密码长度8-20位");
            return false;
        }

        return true;
    }

    private boolean validConfirmPassWord(){
        if (TextUtils.isEmpty(confirmPasswordEdit.getText().toString().trim())){
            showToast("请输入确认密码");
            return false;
        }

        // Both sides are trimmed before comparing, so "abc1234 " and "abc1234" count as equal.
        if (!confirmPasswordEdit.getText().toString().trim().equals(passwordEdit.getText().toString().trim())){
            showToast("请确认两次密码输入是否一致");
            return false;
        }

        return true;
    }

    /**
     * On refusal, an alert offers one button that opens this app's system settings page and one
     * that only closes the alert; in both cases the flag is left unchanged.
     */
    public void getPermission(){
        disposable.add(rxPermissions.request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(permision ->{
                    if (permision){
                        isHaveImeiPermission = true;
                    }else{
                        showAlertDlg("请读取手机IMEI权限",R.string.set, v->{
                            removeAlertDlg();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }, R.string.refuse, v-> removeAlertDlg(),true);
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels any permission callbacks still pending, so none of them runs after the
        // activity is destroyed.
        disposable.dispose();
    }
}
