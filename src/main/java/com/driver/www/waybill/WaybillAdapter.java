package com.driver.www.waybill;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 运单列表的页面适配器：每页一个状态的运单列表，标题由自定义的tab显示。
 */
public class WaybillAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public WaybillAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
