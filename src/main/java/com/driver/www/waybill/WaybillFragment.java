/*
 * Hosts a tab bar and a view pager that together switch between four order lists, one
 * OrderListFragment per category. The view is inflated once and reused, while the tabs and pages
 * are built only when the fragment first becomes visible. Tabs are added by hand with custom
 * views, so two listeners keep pager and tab bar in step in both directions.
 */
package com.driver.www.waybill;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.base.BaseVisibleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 运单列表
 *
 */
public class WaybillFragment extends BaseVisibleFragment {

    private View contentView;
    /**
     * tab标题
     */
    private final int[] TAB_TITLES = new int[]{R.string.order_all,
            R.string.order_on_way, R.string.order_finish,
            R.string.order_cancel};

    public static WaybillFragment newInstance() {
        return new WaybillFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_my_order_list, container, false);
        }
        return contentView;
    }

    private void initViews() {
        List<Fragment> list = new ArrayList<>();
        // Types 1 to 4 are passed to the list fragments, which send them as the category in their
        // requests.
        OrderListFragment allOrdersFragment = OrderListFragment.newInstance(1);
        OrderListFragment onWayOrdersFragment = OrderListFragment.newInstance(2);
        OrderListFragment finishedOrdersFragment = OrderListFragment.newInstance(3);
        OrderListFragment cancelledOrdersFragment = OrderListFragment.newInstance(4);
        list.add(allOrdersFragment);
        list.add(onWayOrdersFragment);
        list.add(finishedOrdersFragment);
        list.add(cancelledOrdersFragment);
        // The child fragment manager scopes the page fragments to this fragment rather than to the
        // activity.
        WaybillAdapter adapter = new WaybillAdapter(getChildFragmentManager(), list);
        TabLayout tabLayout = contentView.findViewById(R.id.tab_layout);
        ViewPager viewPager = contentView.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        setTabs(tabLayout, getLayoutInflater(), TAB_TITLES);
        // Swiping the pager moves the tab selection, and the next line makes tapping a tab change
        // the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // The cast assumes the tab bar's first child is the LinearLayout holding the tab views;
        // its middle divider draws a line only between neighbouring tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_vertical));
    }

    private void setTabs(TabLayout tabLayout, LayoutInflater inflater, int[] tabTitles) {
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            // Each tab gets its own inflated layout carrying the title text; tabs are added in
            // array order, matching the pager order.
            View view = inflater.inflate(R.layout.waybilltab_item_layout, null);
            tab.setCustomView(view);
            TextView tv = view.findViewById(R.id.tv_tab);
            tv.setText(tabTitles[i]);
            tabLayout.addTab(tab);
        }
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        initViews();
    }
}
