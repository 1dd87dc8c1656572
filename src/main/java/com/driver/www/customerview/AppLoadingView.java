/*
 * Draws a turning progress arc. The constructor sets up a round-capped stroke paint in the app's
 * top-bar colour. startLoad drives one ValueAnimator that writes the start angle and invalidates
 * on every frame. onDraw draws a 270° arc from that angle. stopLoad and detaching from the window
 * cancel the animator.
 */
package com.driver.www.customerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.driver.www.R;

/**
 * Loading indicator: an arc that turns while loading.
 */
public class AppLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle;
    private ValueAnimator animator;

    public AppLoadingView(Context context) {
        this(context, null);
    }

    public AppLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4 dp in pixels: on a screen of density 3.0 that is 12 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.top_bar_blue));
    }

    public void startLoad() {
        // The animator is built once and reused by later startLoad calls, so repeated calls add no
        // extra update listeners.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                startAngle = (float) a.getAnimatedValue();
                invalidate();
            });
        }
        // Without this check a second startLoad would restart the turn from 0°.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopLoad() {
        if (animator != null) {
            // cancel leaves startAngle at its last value, so the arc stays drawn at that angle
            // until it is hidden.
            animator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An endless animator would otherwise keep invalidating a view that is no longer on
        // screen.
        stopLoad();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the stroke width keeps the thick edge inside the view: a 100×100 view with
        // a 12 px stroke uses the oval from 12 to 88.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The 270° sweep leaves a 90° gap, which is what makes the turning visible.
        canvas.drawArc(oval, startAngle, 270f, false, paint);
    }
}
