/*
 * Base activity that sets up a translucent status bar, registers itself with MyApplication while
 * it is alive, and gives subclasses shared helpers for the top bar, toasts, dialogs, the soft
 * keyboard and the back key. onCreate must run through super before the helpers are used, because
 * it creates mHandler and registers the activity. onDestroy dismisses every dialog the activity
 * holds and then deregisters it. Two separate loading UIs coexist: mProgressDialog with its
 * AppLoadingView, driven by showProgressDlg and removeProgressDlg, and mLoadingDialog, driven by
 * the showLoadingDialog, setDialog and hideProgressDialog methods. Messages sent through mHandler
 * come back to handleMsg.
 */
package com.driver.www.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.www.MyApplication;
import com.driver.www.R;
import com.driver.www.customerview.AppLoadingView;
import com.driver.www.customerview.LoadingDialog;
import com.driver.www.util.AndroidTool;
import com.driver.www.util.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Window in milliseconds for the second back press: a press 2000 ms or less after the first
     * exits the app, and a later one starts over.
     */
    private static final int EXIST_APP_CLICK_INTERVAL = 2000;
    /**
     * Holds the activity only through a WeakReference, so queued messages do not by themselves
     * keep a destroyed activity reachable, and once it has been collected handleMessage drops the
     * message. It is built in onCreate with the no-argument Handler constructor, so it uses the
     * main thread's looper.
     */
    public static class BaseHandler extends Handler{
        private WeakReference<BaseActivity> mActivity;
        BaseHandler(BaseActivity activity){
            mActivity = new WeakReference<BaseActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMsg(msg);
            }
        }
    }

    /**
     * When false, the back key no longer finishes the activity and goes through exitApp's
     * double-press exit instead.
     */
    public boolean isCanGoBack = true;

    public BaseHandler mHandler;
    /**
     * Built lazily by the first showProgressDlg and reused afterwards; progress is assigned in the
     * same step, so it is non-null whenever this field is.
     */
    private Dialog mProgressDialog;
    private AlertDialog mAlertDialog;

    /**
     * Separate from mProgressDialog: the showLoadingDialog and setDialog methods and
     * hideProgressDialog act only on this one.
     */
    private LoadingDialog mLoadingDialog;
    private AppLoadingView progress;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Lets content draw beneath the status bar; setStatusView then fills that strip with a
            // view of matching height.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On Android N and later, the decor view's mSemiTransparentStatusBarColor field is set by
        // reflection. Any failure, for example when the class or field is not present on a device,
        // is caught and ignored, so the activity still starts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try {
                Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
        // Created here, so subclasses can post to it only after calling super.onCreate.
        mHandler = new BaseHandler(this);
        StatusBarUtil.StatusBarDarkMode(this);
        //把自身的activity加入到application中
        MyApplication.getInstance().addComponent(this);
    }

    /**
     * Empty hook that subclasses override to receive messages sent through mHandler; it is called
     * only while the activity is still reachable.
     */
    public void handleMsg(Message msg) {

    }

    /**
     * Inflates toast_default_style, sets the text and makes the layout's background partly
     * transparent: alpha 150 out of 255 leaves about 59% opacity. Each call builds and shows a new
     * Toast.
     */
    public void showToast(String toast) {
        Toast toast1 = new Toast(this);
        @SuppressLint("InflateParams") View toaster = LayoutInflater.from(this).inflate(R.layout.toast_default_style, null);
        TextView toast_content_tv = toaster.findViewById(R.id.toast_content_tv);
        toast_content_tv.setText(toast);
        //改变Toast的背景
        toaster.getBackground().setAlpha(150);
        toast1.setView(toaster);
        toast1.setDuration(Toast.LENGTH_SHORT);
        toast1.show();
    }
    /**
     * Same as the String overload, but it takes a string resource id.
     */
    @SuppressLint("InflateParams")
    public void showToast(int str) {
        Toast toast1 = new Toast(this);
        @SuppressLint("InflateParams") View toaster = LayoutInflater.from(this).inflate(R.layout.toast_default_style, null);
        TextView toast_content_tv = toaster.findViewById(R.id.toast_content_tv);
        toast_content_tv.setText(str);
        //改变Toast的背景
        toaster.getBackground().setAlpha(150);
        toast1.setView(toaster);
        toast1.setDuration(Toast.LENGTH_SHORT);
        toast1.show();
    }

    /**
     * 设置标题
     */
    public void setTopBarTitle(int text_id) {
        // Only a positive resource id shows the title; 0 or a negative id hides it. Nothing
        // happens when the layout has no topbar_title view.
        TextView txt_Title = findViewById(R.id.topbar_title);
        if (txt_Title != null) {
            if (text_id > 0) {
                txt_Title.setText(text_id);
                txt_Title.setVisibility(View.VISIBLE);
            } else {
                txt_Title.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusView(int color){

        // Requires a statusBarView in the current layout, otherwise the next line throws on the
        // null view. color is a color resource id resolved through ContextCompat, not an ARGB
        // value.
        View statusBarView=findViewById(R.id.statusBarView);
        statusBarView.setVisibility(View.VISIBLE);
        statusBarView.setBackgroundColor(ContextCompat.getColor(this, color));

        //改变状态栏高度
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        // Sizing the view to the height from AndroidTool.getStatusBarHeight makes it cover only
        // the strip under the translucent status bar.
        params.height = AndroidTool.getStatusBarHeight(this);
        statusBarView.setLayoutParams(params);
    }
    /**
     * 返回键
     */
    public void  setTopBarLeftBackBtn(){
        // On click, an open soft keyboard is hidden through the decor view's window token before
        // the activity finishes.
        final BaseActivity activity = this;
        setTopbarLeftbtn(R.mipmap.back_white, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager im = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                if (im != null && im.isActive()) {
                    im.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
                }
                activity.finish();
            }
        });
    }
    /**
     * 设置标题栏左侧的按钮。
     *
     */
    public void setTopbarLeftbtn(int resId, int textId, View.OnClickListener listener) {
        // A resId or textId of 0 or below is skipped, which leaves the button's current icon or
        // text. The listener is set in every case, so passing null clears an earlier one. The icon
        // goes on the left at its intrinsic size.
        Button button = findViewById(R.id.topbar_leftbtn);
        if (button != null) {
            if (textId > 0) {
                button.setText(textId);
            }
            if (resId > 0) {
                Drawable drawable_left = getResources().getDrawable(resId);
                button.setCompoundDrawablesWithIntrinsicBounds(drawable_left,
                        null, null, null);
            }
            button.setOnClickListener(listener);
        }

    }


    /**
     * 设置标题
     */
    public void setTopBarTitle(String text) {
        // Unlike the int overload, this never changes visibility, so a title hidden by
        // setTopBarTitle(0) stays hidden after this call.
        TextView txt_Title = findViewById(R.id.topbar_title);
        if (txt_Title != null) {
            txt_Title.setText(text);
        }
    }

    /**
     * 双击退出
     */
    private long exitTime;

    /**
     * 拦截返回键，不允许返回时改为双击退出应用
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of BACK is intercepted, and the key-down still goes to super. Activity
        // runs its back action on key-up, so consuming that event while isCanGoBack is false stops
        // the activity from finishing and routes the press to exitApp.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (isCanGoBack) {
                    return super.dispatchKeyEvent(event);
                } else {
                    exitApp();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 双击退出应用
     */
    public void exitApp() {
        // exitTime starts at 0, so the first press shows the prompt and records the time. Example:
        // a second press 1500 ms later is within 2000 ms and calls systemExit, while a press after
        // 2500 ms shows the prompt again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > EXIST_APP_CLICK_INTERVAL) {
            showToast("再按一次退出应用");
            exitTime = System.currentTimeMillis();
        } else {
            //退出应用
            MyApplication.getInstance().systemExit();
        }
    }

    /**
     * 显示进度对话框
     */
    public void showProgressDlg() {
        // Returning while the dialog is already showing keeps repeated calls from restarting the
        // animation; a dismissed dialog is shown again and its animation restarted.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                return;
            }
            mProgressDialog.show();
            progress.startLoad();
        } else {
            // Built only once, so setCanceledOnTouchOutside(false) below stays in effect on later
            // reuse of the same Dialog. The window background is made transparent so only
            // loading_layout's content draws.
            mProgressDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
            if (mProgressDialog.getWindow()!=null){
                mProgressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }
            View view = getLayoutInflater().inflate(R.layout.loading_layout, null);
            progress = view.findViewById(R.id.loading);
            progress.startLoad();
            mProgressDialog.setContentView(view);
            mProgressDialog.show();
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * 消除进度对话框
     */
    public void removeProgressDlg() {
        // Does nothing if showProgressDlg never ran; otherwise it stops the animation and
        // dismisses the dialog, keeping it for the next showProgressDlg.
        if (mProgressDialog != null) {
            progress.stopLoad();
            mProgressDialog.dismiss();
        }
    }

    /**
     * 提示对话框
     */
    public void showAlertDlg(String text, int okText, final View.OnClickListener okButtonListener, int cancleText, final View.OnClickListener cacellistener, boolean isCanceledOnTouchOutside) {
        // isCanceledOnTouchOutside is passed to setCancelable, so false also blocks cancelling
        // with the back key. text must be non-null because its length is read below.
        AlertDialog customDialog = new AlertDialog.Builder(this).setCancelable(isCanceledOnTouchOutside).create();
        customDialog.setInverseBackgroundForced(true);
        // show() runs before the window content is replaced, so the dialog has already set up its
        // own layout and does not overwrite dialog_prompt afterwards.
        customDialog.show();
        if (customDialog.getWindow() != null) {
            customDialog.getWindow().setContentView(R.layout.dialog_prompt);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            TextView prompt_txt = customDialog.getWindow().findViewById(R.id.dialog_prompt_content);
            TextView cancel_btn = customDialog.getWindow().findViewById(R.id.dialog_prompt_false);
            TextView ok_btn = customDialog.getWindow().findViewById(R.id.dialog_prompt_true);
            // Messages longer than 40 characters drop to 14sp, so a 41-character message is
            // smaller; 40 or fewer keep the layout's size.
            if (text.length() > 40) {
                prompt_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            }
            prompt_txt.setText(text);
            // A text id of 0 or below hides that button; the cancel button below follows the same
            // rule.
            if (okText > 0) {
                ok_btn.setText(okText);
            } else {
                ok_btn.setVisibility(View.GONE);
            }
            if (okButtonListener != null) {
                ok_btn.setOnClickListener(okButtonListener);
            }
            if (cancleText > 0) {
                cancel_btn.setText(cancleText);
            } else {
                cancel_btn.setVisibility(View.GONE);
            }
            if (cacellistener != null) {
                cancel_btn.setOnClickListener(cacellistener);
            }

        }
        // Only the most recent dialog is kept, so removeAlertDlg closes that one and not earlier
        // ones that are still showing.
        mAlertDialog = customDialog;
    }

    /**
     * 销毁提示对话框
     */
    public void removeAlertDlg() {
        if (mAlertDialog != null) mAlertDialog.dismiss();
    }

    /**
     * 编辑框获取焦点,弹出键盘.
     *
     * @param editText 编辑框
     */
    public void showSoftInputFromWindow(EditText editText) {
        // Focus is requested first so that the forced soft input attaches to this field.
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 获取编辑框文字
     */
    public String getEditString(EditText editText) {
        // Leading and trailing whitespace is removed, so a field holding only spaces yields an
        // empty string.
        return editText.getText().toString().trim();
    }

    /**
     * Dialogs are dismissed before super.onDestroy so none of their windows outlive the activity;
     * deregistering from MyApplication comes last.
     */
    @Override
    protected void onDestroy() {
        removeProgressDlg();
        removeAlertDlg();
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
        super.onDestroy();
        //把自身的activity从application中删除
        MyApplication.getInstance().deleteComponent(this);
    }

    /**
     * 判断网络是否已经连接
     *
     * @param context context
     *
     * @return boolean 网络是否已经连接
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false when there is no ConnectivityManager or no active network, and otherwise
        // reports whether the active network is connected. Because it is static, any Context
        // works.
        boolean isNetworkConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            isNetworkConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        return isNetworkConnected;
    }

    /**
     * These two overloads always create a new dialog, closing the one shown before. The String
     * overloads reuse an existing one and only change its message.
     */
    public void showLoadingDialog() {
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
        mLoadingDialog = LoadingDialog.showDialog(this, "加载中...");
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }
    /**
     * isCancel is passed to setCancelable, so it decides whether the back key can cancel the
     * dialog.
     */
    public void showLoadingDialog(boolean isCancel) {
        if (mLoadingDialog != null) mLoadingDialog.dismiss();
        mLoadingDialog = LoadingDialog.showDialog(this, "加载中...");
        mLoadingDialog.setCancelable(isCancel);
        mLoadingDialog.show();
    }

    /**
     * The dialog is always made non-cancelable here. The message update also applies to a dialog
     * that hideProgressDialog only hid.
     */
    public void showLoadingDialog(String text) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this, text);
        } else {
            mLoadingDialog.setMessage(text);
        }
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }

    public void showLoadingDialog(String text, boolean isCancel) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.showDialog(this, text);
        } else {
            mLoadingDialog.setMessage(text);
        }
        mLoadingDialog.setCancelable(isCancel);
        mLoadingDialog.show();
    }

    /**
     * Does nothing when no loading dialog has been created. It passes 1000 where the other
     * setDialog methods pass 500, and it passes no end listener.
     */
    public void setDialogSuccess(String text) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setSuccess(text, 1000, null);
        }
    }

    /**
     * Hides rather than dismisses mLoadingDialog, so the String showLoadingDialog overloads can
     * reuse it, while the no-argument overloads dismiss it and build a new one. mProgressDialog is
     * not touched.
     */
    public void hideProgressDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.hide();
        }
    }

    public void setDialogSuccess(String text, LoadingDialog.OnAnimEndListener listener) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setSuccess(text, 500, listener);
        }
    }

    /**
     * Like setDialogSuccess, both failure variants do nothing until a loading dialog exists.
     */
    public void setDialogFailed(String text) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setFailed(text, 500, null);
        }
    }

    public void setDialogFailed(String text, LoadingDialog.OnAnimEndListener listener) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setFailed(text, 500, listener);
        }
    }
}
