/*
 * Shows one image resource in a centered dialog that closes when its layout is tapped. newInstance
 * stores the resource id in the fragment's arguments, and initView reads it back. An instance made
 * without newInstance has no arguments.
 */
package com.driver.www.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.driver.www.R;
import com.driver.www.base.BaseDialogFragment;

public class ShowSketchFragment extends BaseDialogFragment {
    /**
     * Keeps the id in arguments rather than in a field, so the framework restores it when it
     * recreates the fragment.
     */
    public static ShowSketchFragment newInstance(int resource) {
        ShowSketchFragment mFragment = new ShowSketchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resource", resource);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View initView() {
        setGravity(Gravity.CENTER);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.laout_idcard_front, null);
        ((ImageView) view.findViewById(R.id.iv)).setImageResource(getArguments().getInt("resource"));
        // A tap anywhere on the parent_content view dismisses the dialog.
        view.findViewById(R.id.parent_content).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    protected boolean hasPadding() {
        return false;
    }
}
