// Stand-in for SmartRefreshLayout 1.x: the classic header/footer look (a spinner and a text line).
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public abstract class ClassicsAbstract<T extends ClassicsAbstract> extends LinearLayout implements RefreshInternal {

    protected final ProgressBar mProgressView;
    protected final TextView mTitleText;

    public ClassicsAbstract(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        mProgressView = new ProgressBar(context);
        mProgressView.setIndeterminate(true);
        mProgressView.setVisibility(GONE);
        addView(mProgressView, new LayoutParams(dp(20), dp(20)));
        mTitleText = new TextView(context);
        mTitleText.setTextSize(16);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        addView(mTitleText, lp);
    }

    /** The text shown for a state; null means the view shows nothing in that state. */
    protected abstract String textOf(RefreshState state);

    @SuppressWarnings("unchecked")
    public T setDrawableSize(float dp) {
        LayoutParams lp = (LayoutParams) mProgressView.getLayoutParams();
        lp.width = lp.height = dp((int) dp);
        mProgressView.setLayoutParams(lp);
        return (T) this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mTitleText.setTextColor(colors[1]);
        }
    }

    @Override
    public void onStateChanged(RefreshState state) {
        String text = textOf(state);
        mTitleText.setText(text);
        mProgressView.setVisibility(state == RefreshState.Refreshing || state == RefreshState.Loading ? VISIBLE : GONE);
    }

    protected int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
