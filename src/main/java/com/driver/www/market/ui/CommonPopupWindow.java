/*
 * Builds a focusable PopupWindow from a Builder's settings and dims the host Activity's window
 * while it lives. The constructor applies the dim as soon as create() runs, not when the window is
 * shown, and dismiss() is the only place that lifts it, so create() should be followed by showing
 * the window and later dismissing it.
 */
package com.driver.www.market.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A drop-down filter window. It takes focus, so a tap outside it (on a filter tab, say) only
 * closes it, and its text fields take input. A background level below 1 dims the screen behind it
 * until it is dismissed.
 */
public class CommonPopupWindow extends PopupWindow {
    private final Context context;
    private final float backGroundLevel;

    private CommonPopupWindow(Builder builder) {
        // The final true is PopupWindow's focusable flag; width and height stay 0 unless
        // setWidthAndHeight was called on the Builder.
        super(builder.view, builder.width, builder.height, true);
        this.context = builder.context;
        this.backGroundLevel = builder.backGroundLevel;
        // A transparent drawable fills the window's background without painting over the content
        // view.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(builder.outsideTouchable);
        // Zero, the Builder's default, keeps the platform's default animation.
        if (builder.animationStyle != 0) {
            setAnimationStyle(builder.animationStyle);
        }
        setWindowAlpha(backGroundLevel);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        setWindowAlpha(1.0f);
    }

    private void setWindowAlpha(float alpha) {
        // Only a level below 1 dims, so with the default 1.0 neither the constructor nor dismiss
        // touches the Activity's window; level 0.5, for example, sets the window alpha to 0.5 on
        // create and back to 1.0 on dismiss. A non-Activity context has no window to dim.
        if (backGroundLevel < 1.0f && context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width;
        private int height;
        /**
         * Default 1.0 means no dimming.
         */
        private float backGroundLevel = 1.0f;
        private boolean outsideTouchable;
        private int animationStyle;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View contentView) {
            this.view = contentView;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public CommonPopupWindow create() {
            return new CommonPopupWindow(this);
        }
    }
}
