// Stand-in for SmartRefreshLayout 1.x: com.scwang.smartrefresh.layout.SmartRefreshLayout, a layout hosting one
// content view, with a header shown by a pull down (refresh) and a footer shown by a pull up (load more).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, nothing here follows the finger: there is no drag offset and no spring-back
 * animation. A pull only switches the state, and the header or footer simply appears or
 * disappears.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** How long the finished state ("刷新完成", "加载失败"…) stays before the header/footer hides. */
    private static final int FINISH_SHOW_MS = 500;

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private final RefreshHeader mRefreshHeader;
    private final RefreshFooter mRefreshFooter;
    private View mContent;
    private int[] mPrimaryColors;
    private boolean mEnableLoadMore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private RefreshState mState = RefreshState.None;

    private final int mTouchSlop;
    private final int mPullThreshold;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mRefreshHeader = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        mRefreshFooter = sFooterCreator != null ? sFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        for (RefreshInternal part : new RefreshInternal[]{mRefreshHeader, mRefreshFooter}) {
            if (mPrimaryColors != null) {
                part.setPrimaryColors(mPrimaryColors);
            }
            part.getView().setVisibility(GONE);
            addView(part.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshHeader.getView() && child != mRefreshFooter.getView()) {
                mContent = child;
                break;
            }
        }
    }

    public RefreshState getState() {
        return mState;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        mPrimaryColors = colors;
        // The global creators call this while the header and footer are still being made.
        if (mRefreshHeader != null) {
            mRefreshHeader.setPrimaryColors(colors);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.setPrimaryColors(colors);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    /** What a released pull down does: shows "正在刷新..." and asks the listener to refresh. */
    public boolean autoRefresh() {
        if (mState != RefreshState.None && mState != RefreshState.PullDownToRefresh
                && mState != RefreshState.ReleaseToRefresh) {
            return false;
        }
        // The library first animates the header open and only then refreshes. Here the state
        // changes and the listener runs at once, inside this call.
        setState(RefreshState.Refreshing);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        return true;
    }

    /** What a released pull up does: shows "正在加载..." and asks the listener for more. */
    public boolean autoLoadMore() {
        if (!mEnableLoadMore || (mState != RefreshState.None && mState != RefreshState.PullUpToLoad
                && mState != RefreshState.ReleaseToLoad)) {
            return false;
        }
        // The library slides the footer into view before loading starts. Here the footer becomes
        // visible and the listener runs at once.
        setState(RefreshState.Loading);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (mState == RefreshState.Refreshing) {
            finish(success ? RefreshState.RefreshFinish : RefreshState.RefreshFailed);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (mState == RefreshState.Loading) {
            finish(success ? RefreshState.LoadFinish : RefreshState.LoadFailed);
        }
        return this;
    }

    private void finish(final RefreshState finished) {
        setState(finished);
        postDelayed(() -> {
            if (mState == finished) {
                setState(RefreshState.None);
            }
        }, FINISH_SHOW_MS);
    }

    private void setState(RefreshState state) {
        mState = state;
        mRefreshHeader.onStateChanged(state);
        mRefreshFooter.onStateChanged(state);
        boolean header = state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh
                || state == RefreshState.Refreshing || state == RefreshState.RefreshFinish
                || state == RefreshState.RefreshFailed;
        boolean footer = !header && state != RefreshState.None;
        mRefreshHeader.getView().setVisibility(header ? VISIBLE : GONE);
        mRefreshFooter.getView().setVisibility(footer ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState != RefreshState.None) {
                    break;
                }
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && (mContent == null || !mContent.canScrollVertically(-1))) {
                    setState(RefreshState.PullDownToRefresh);
                    return true;
                }
                if (-dy > mTouchSlop && mEnableLoadMore && (mContent == null || !mContent.canScrollVertically(1))) {
                    setState(RefreshState.PullUpToLoad);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState == RefreshState.PullDownToRefresh || mState == RefreshState.ReleaseToRefresh) {
                    setState(dy >= mPullThreshold ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (mState == RefreshState.PullUpToLoad || mState == RefreshState.ReleaseToLoad) {
                    setState(-dy >= mPullThreshold ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    autoRefresh();
                } else if (mState == RefreshState.ReleaseToLoad && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    autoLoadMore();
                } else if (mState == RefreshState.PullDownToRefresh || mState == RefreshState.PullUpToLoad
                        || mState == RefreshState.ReleaseToRefresh || mState == RefreshState.ReleaseToLoad) {
                    setState(RefreshState.None);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            if (child == mContent) {
                height = child.getMeasuredHeight();
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View header = mRefreshHeader.getView();
        View footer = mRefreshFooter.getView();
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        int headerHeight = header.getVisibility() == GONE ? 0 : header.getMeasuredHeight();
        int footerHeight = footer.getVisibility() == GONE ? 0 : footer.getMeasuredHeight();
        header.layout(left, top, right, top + headerHeight);
        footer.layout(left, bottom - footerHeight, right, bottom);
        if (mContent != null) {
            // The library keeps the content filling the layout and slides it by the drag distance.
            // Here the content jumps down by the full header height or up by the full footer
            // height.
            int contentTop = top + headerHeight - footerHeight;
            mContent.layout(left, contentTop, left + mContent.getMeasuredWidth(), contentTop + mContent.getMeasuredHeight());
        }
    }
}
