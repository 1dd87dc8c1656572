/*
 * Fragment counterpart of BaseActivity's progress dialog, toast and alert helpers, built on the
 * host Context. showProgressDlg builds one Dialog with an AppLoadingView on first use and reuses
 * it after that, and removeProgressDlg stops and dismisses it. showAlertDlg keeps only its newest
 * AlertDialog for removeAlertDlg.
 */
package com.driver.www.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.driver.www.R;
import com.driver.www.customerview.AppLoadingView;

public class BaseFragment extends Fragment {

    /**
     * Created lazily and kept; progress is assigned together with it, so progress is non-null
     * whenever this field is.
     */
    private Dialog mProgressDialog;
    private AlertDialog mAlertDialog;

    private AppLoadingView progress;


    /**
     * 显示进度对话框
     */
    public void showProgressDlg() {
        // A dialog that is already showing is left as it is. If the fragment has no Context yet
        // and no dialog exists, nothing is created or shown.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                return;
            }
            mProgressDialog.show();
            progress.startLoad();
        } else if (getContext() != null) {
            mProgressDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
            if (mProgressDialog.getWindow() != null) {
                mProgressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            }
            @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.loading_layout, null);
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
        // Does nothing if no dialog was ever built; otherwise the dialog object stays for reuse.
        if (mProgressDialog != null) {
            progress.stopLoad();
            mProgressDialog.dismiss();
        }
    }

    /**
     * Needs an attached fragment, since the Toast and the inflater use getContext(). A background
     * alpha of 150 out of 255 keeps about 59% opacity.
     */
    public void showToast(String toast) {
        Toast tos = new Toast(getContext());
        @SuppressLint("InflateParams") View toaster = LayoutInflater.from(getContext()).inflate(R.layout.toast_default_style, null);
        TextView toast_content_tv = toaster.findViewById(R.id.toast_content_tv);
        toast_content_tv.setText(toast);
        //改变Toast的背景
        toaster.getBackground().setAlpha(150);
        tos.setView(toaster);
        tos.setDuration(Toast.LENGTH_SHORT);
        tos.show();
    }
    /**
     * 提示对话框
     */
    public void showAlertDlg(String text, int okText, final View.OnClickListener okButtonListener, int cancleText, final View.OnClickListener cancelListener, boolean isCanceledOnTouchOutside) {
        // isCanceledOnTouchOutside goes to setCancelable, so false also stops cancelling with the
        // back key. show() runs before the content is replaced, so the dialog's own layout does
        // not overwrite dialog_prompt.
        AlertDialog customDialog = new AlertDialog.Builder(getContext()).setCancelable(isCanceledOnTouchOutside).create();
        customDialog.setInverseBackgroundForced(true);
        customDialog.show();
        if (customDialog.getWindow() != null) {
            customDialog.getWindow().setContentView(R.layout.dialog_prompt);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            TextView prompt_txt = customDialog.getWindow().findViewById(R.id.dialog_prompt_content);
            TextView cancel_btn = customDialog.getWindow().findViewById(R.id.dialog_prompt_false);
            TextView ok_btn = customDialog.getWindow().findViewById(R.id.dialog_prompt_true);
            // A message over 40 characters, such as one of 41, is set at 14sp. An ok or cancel
            // text id of 0 or less hides that button.
            if (text.length() > 40) {
                prompt_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            }
            prompt_txt.setText(text);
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
            if (cancelListener != null) {
                cancel_btn.setOnClickListener(cancelListener);
            }

        }
        // Replaced on every call, so removeAlertDlg reaches only the last dialog shown.
        mAlertDialog = customDialog;
    }

    /**
     * 销毁对话框
     */
    public void removeAlertDlg() {
        if (mAlertDialog != null) mAlertDialog.dismiss();
    }
}
