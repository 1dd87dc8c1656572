/*
 * Adds no behaviour of its own; the fragment manager and the page fragment list go unchanged to
 * MainTabAdapter.
 */
package com.driver.www.waybill;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.driver.www.adapter.MainTabAdapter;

import java.util.List;

/**
 * 运单列表的页面适配器：每页一个状态的运单列表，标题由自定义的tab显示。
 */
public class WaybillAdapter extends MainTabAdapter {

    public WaybillAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm, list);
    }
}
