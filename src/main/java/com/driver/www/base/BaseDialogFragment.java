/*
 * Bottom-anchored, full-width dialog fragment whose content comes from subclasses. onCreateView
 * inflates the dialog_panel shell, onViewCreated adds the view from initView either inside a
 * background frame or directly, and onStart applies the gravity, the width and a transparent
 * window background. show and both dismiss methods are guarded, so repeated or late calls are
 * ignored instead of failing. Caller-set cancel and dismiss listeners run after the base handling.
 */
package com.driver.www.base;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.driver.www.R;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {
    /**
     * Read in onStart, so setGravity takes effect at the dialog's next start, not right away on a
     * dialog that is already showing.
     */
    private int mDialogGravity = Gravity.BOTTOM;
    /**
     * Returning null leaves the panel empty.
     */
    protected abstract  View initView();
    /**
     * 是否需要存在内边距
     */
    protected abstract  boolean hasPadding();
    /**
     * 是否需要背景
     */
    protected boolean hasBackground(){
        return true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The root must be a ViewGroup, because onViewCreated casts it
        // in order to add the content.
        return inflater.inflate(R.layout.dialog_panel,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View v=initView();
        if(v==null) return;
        //内容布局
        if(hasPadding()){
            // With padding, the content sits in a MATCH_PARENT FrameLayout that carries dialog_bg
            // when hasBackground is true. Without padding, the panel's padding is cleared and the
            // content is added straight to it, with no background frame.
            ViewGroup layout=getContentLayout();
            layout.addView(v);
            ((ViewGroup) view).addView(layout);
        }else {
            view.setPadding(0,0,0,0);
            ((ViewGroup) view).addView(v);
        }


    }
    /**
     * 获取内容布局
     */
    private ViewGroup getContentLayout(){
        ViewGroup layout=new FrameLayout(getContext());
        if(hasBackground()){
            layout.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.dialog_bg));
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        return layout;
    }
    /**
     * 显示位置
     */
    protected void setGravity(int gravity){
        mDialogGravity = gravity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window background is made transparent so only the panel and its content draw; the
        // width matches the parent and the height wraps the content.
        Window window = getDialog().getWindow();
        if(window != null){
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity=mDialogGravity;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }
    /**
     * 对话框是否显示
     */
    public boolean isShowing(){
        return getDialog()!=null && getDialog().isShowing();
    }
    @Override
    public void dismiss() {
        // Both dismiss variants end in dismissAllowingStateLoss, and only while the fragment is
        // added, not detached, and its dialog is showing. A second call, or one made after
        // detachment, does nothing.
        if (isAdded() && !isDetached()) {
            if (getDialog() != null && getDialog().isShowing()) {
                super.dismissAllowingStateLoss();
            }
        }
    }
    @Override
    public void dismissAllowingStateLoss() {
        if (isAdded() && !isDetached()) {
            if (getDialog() != null && getDialog().isShowing()) {
                super.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Uses one fixed tag, so every fragment shown through this overload shares it.
     */
    public void show(FragmentManager manager) {
        show(manager, "BaseDialogFragment");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Adding only when not yet added ignores a show on a fragment that is already added.
            // commitAllowingStateLoss lets the add go through after state is saved, and any
            // exception is logged rather than thrown.
            if(!isAdded()){
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this,tag);
                ft.commitAllowingStateLoss();
            }

        }catch (Exception e){
            Log.e("BaseDialogFragment", "BaseDialogFragment show Exception : " + e.getMessage());
            e.printStackTrace();
        }

    }
    private DialogInterface.OnDismissListener  mDismissListener;
    private DialogInterface.OnCancelListener mCancelListener;
    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        this.mDismissListener=listener;
    }
    public void setOnCancelListener(DialogInterface.OnCancelListener listener){
        this.mCancelListener=listener;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // super runs first, so the base dialog handling finishes before the caller's listener is
        // called; onDismiss follows the same order.
        super.onCancel(dialog);
        if(mCancelListener!=null){
            mCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mDismissListener!=null){
            mDismissListener.onDismiss(dialog);
        }
    }

    private static final String TAG = "BaseDialogFragment";
}
