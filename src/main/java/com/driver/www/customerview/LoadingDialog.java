/*
 * Modal progress dialog, only created and shown through showDialog. It switches between a loading
 * state, with the indicator turning and the state mark hidden, and a result state, with the mark
 * shown and the indicator stopped. A result schedules pendingEnd on the main looper, which
 * notifies the listener, dismisses and notifies again. Every state change first removes a pending
 * end, so only the latest state can close the dialog.
 */
package com.driver.www.customerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.driver.www.R;

/**
 * Loading dialog: a turning indicator with a message, which can end in a success or failure state
 * that closes itself after a delay.
 */
public class LoadingDialog extends Dialog {

    /**
     * Told when a success or failure state has been shown for its delay (onAnimEnd), then again
     * once the dialog is dismissed (onDismiss).
     */
    public interface OnAnimEndListener {
        void onAnimEnd(LoadingDialog dialog);

        void onDismiss(LoadingDialog dialog);
    }

    /**
     * The delayed end runs on the main thread, where the dialog's views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AppLoadingView loadingView;
    private final TextView stateTv;
    private final TextView messageTv;
    /**
     * The one scheduled end, or null; kept so a later state change can remove it before it runs.
     */
    private Runnable pendingEnd;

    /**
     * Private, so showDialog is the only way in and every dialog is shown as soon as it exists.
     */
    private LoadingDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        setContentView(R.layout.dialog_loading);
        loadingView = findViewById(R.id.loading_view);
        stateTv = findViewById(R.id.loading_state_tv);
        messageTv = findViewById(R.id.loading_message_tv);
        // Only outside touches are blocked; the back key can still cancel, since cancelability is
        // left at the Dialog default.
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog showDialog(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * Back to the loading state with a new message; a success or failure still waiting to close
     * the dialog is dropped.
     */
    public void setMessage(String message) {
        cancelPendingEnd();
        stateTv.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoad();
        messageTv.setText(message);
    }

    public void setSuccess(String text, int delayMillis, OnAnimEndListener listener) {
        // Success and failure differ only in the mark and its colour; both go through showResult.
        showResult("✓", Color.parseColor("#2EAA5C"), text, delayMillis, listener);
    }

    public void setFailed(String text, int delayMillis, OnAnimEndListener listener) {
        showResult("✕", Color.parseColor("#E5483D"), text, delayMillis, listener);
    }

    /**
     * The delay is passed to postDelayed as is, so even 0 runs the end after the current message
     * rather than at once.
     */
    private void showResult(String mark, int color, String text, int delayMillis, final OnAnimEndListener listener) {
        cancelPendingEnd();
        loadingView.stopLoad();
        loadingView.setVisibility(View.GONE);
        stateTv.setText(mark);
        stateTv.setTextColor(color);
        stateTv.setVisibility(View.VISIBLE);
        messageTv.setText(text);
        pendingEnd = () -> {
            // Cleared first so a new state set from the listener finds nothing to cancel; the
            // dialog is still dismissed right after onAnimEnd.
            pendingEnd = null;
            if (listener != null) {
                listener.onAnimEnd(this);
            }
            // If the dialog was already cancelled with the back key, nothing is dismissed, yet
            // both listener calls still run.
            if (isShowing()) {
                dismiss();
            }
            if (listener != null) {
                listener.onDismiss(this);
            }
        };
        handler.postDelayed(pendingEnd, delayMillis);
    }

    private void cancelPendingEnd() {
        if (pendingEnd != null) {
            // removeCallbacks matches by instance, which is why the posted Runnable is kept in
            // pendingEnd.
            handler.removeCallbacks(pendingEnd);
            pendingEnd = null;
        }
    }
}
