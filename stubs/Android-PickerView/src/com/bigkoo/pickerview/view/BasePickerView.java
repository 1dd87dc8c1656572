// Stand-in for Android-PickerView: com.bigkoo.pickerview.view.BasePickerView, a picker shown in a dialog at the
// bottom of the screen: a top bar (the app's custom layout, or cancel / title / submit) above the wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {

    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout rootView;
    /** The top bar: the custom layout when one was given, else the default cancel / title / submit bar. */
    protected View topBar;

    protected BasePickerView(PickerOptions options) {
        this.context = options.context;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(options.cancelable);
    }

    /** Puts the top bar above the wheels, once the subclass has added them. */
    protected void addTopBar(PickerOptions options) {
        // Here a nonzero layout resource alone picks the custom layout, and that layout holds only
        // the bar; the library uses its custom layout when a CustomListener is set, and that
        // layout must contain the wheels too.
        if (options.layoutRes != 0) {
            topBar = LayoutInflater.from(context).inflate(options.layoutRes, rootView, false);
            rootView.addView(topBar, 0);
            if (options.customListener != null) {
                options.customListener.customLayout(topBar);
            }
        } else {
            addDefaultBar(options);
        }
    }

    private void addDefaultBar(PickerOptions o) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(o.bgColorTitle);
        TextView cancel = barText(o.textContentCancel, o.textColorCancel, 17);
        TextView title = barText(o.textContentTitle, o.textColorTitle, o.textSizeTitle);
        title.setGravity(Gravity.CENTER);
        TextView submit = barText(o.textContentConfirm, o.textColorConfirm, 17);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        cancel.setOnClickListener(v -> dismiss());
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        topBar = bar;
        rootView.addView(bar, 0);
    }

    private TextView barText(String text, int color, int sizeSp) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(sizeSp);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** Hands the current choice to the app's listener. */
    public abstract void returnData();

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
