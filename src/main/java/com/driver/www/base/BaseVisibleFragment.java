/*
 * Gives ViewPager pages a one-time lazy-load hook. Two flags and getUserVisibleHint must all agree
 * before onFragmentFirstVisible runs. Either onActivityCreated or setUserVisibleHint may come
 * last, so both call dispatchFirstVisible and the later call fires the hook.
 */
package com.driver.www.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Fragment of a ViewPager page that loads lazily: onFragmentFirstVisible runs once, the first time
 * the page is shown to the user (setUserVisibleHint) while its view exists.
 */
public class BaseVisibleFragment extends BaseFragment {

    /**
     * True from onActivityCreated until onDestroyView, when the fragment has a view to fill.
     */
    private boolean viewReady;
    /**
     * Set before the hook runs and never cleared, so the hook runs at most once per fragment
     * instance.
     */
    private boolean firstVisibleDone;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reached after onCreateView and onViewCreated have finished, so subclasses have their
        // views set up.
        viewReady = getView() != null;
        dispatchFirstVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can set the hint before the view exists, when viewReady is still false; the
        // call from onActivityCreated then catches up.
        dispatchFirstVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // firstVisibleDone stays true, so a view recreated later does not get
        // onFragmentFirstVisible again.
        viewReady = false;
    }

    private void dispatchFirstVisible() {
        if (!firstVisibleDone && viewReady && getUserVisibleHint()) {
            firstVisibleDone = true;
            onFragmentFirstVisible();
        }
    }

    /**
     * The fragment's view; only valid between onCreateView and onDestroyView.
     */
    @NonNull
    public final View requireView() {
        View view = getView();
        if (view == null) {
            // Fails fast instead of returning null, so callers outside the view's lifetime see the
            // mistake at once.
            throw new IllegalStateException("Fragment " + this + " has no view now");
        }
        return view;
    }

    /**
     * Called once, when the page first becomes visible with its view created. Subclasses load
     * their first data here.
     */
    protected void onFragmentFirstVisible() {
        // Nothing to load at this level; the hook is for subclasses.
    }
}
