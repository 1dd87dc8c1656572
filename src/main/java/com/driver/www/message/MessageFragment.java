/*
 * Hosts a two-tab message screen: a ViewPager with the personal-message list page at index 0 and
 * the system-message list page at index 1, and two clickable tab headers above it. The inflated
 * view is cached in contentView. The pager and tabs are wired only once the base class reports
 * that the fragment is first visible. Tab clicks move the pager, and the pager's page listener
 * recolours the headers, so the highlighted header follows both taps and swipes.
 */
package com.driver.www.message;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.www.R;
import com.driver.www.base.BaseVisibleFragment;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseVisibleFragment {

    private View contentView;
    private View businessMsgTabView;
    private View systemMsgTabView;
    private TextView businessMsgTv;
    private TextView systemMsgTv;

    private ViewPager mViewPager;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view keeps the pager and listeners that initViews already wired
        // when the view is requested again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_message, container, false);
        }
        return contentView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // Setup waits for first visibility, so contentView must already have been inflated by
        // onCreateView when this runs.
        initViews();
    }

    private void initViews() {
        List<Fragment> fragmentList = new ArrayList<>();
        // The order in fragmentList sets the pager indices: the personal page is 0 and the system
        // page is 1, matching the indices used by the tab clicks and onPageSelected.
        MessageListFragment personalPage = MessageListFragment.newInstance(MessageListFragment.PERSONAL_MESSAGE_TYPE);
        MessageListFragment systemPage = MessageListFragment.newInstance(MessageListFragment.SYSTEM_MESSAGE_TYPE);
        fragmentList.add(personalPage);
        fragmentList.add(systemPage);

        // The child fragment manager makes the pages owned by this fragment rather than by the
        // activity.
        MessagePagerAdapter pagerAdapter = new MessagePagerAdapter(getChildFragmentManager(), fragmentList);
        mViewPager = contentView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(pagerAdapter);

        businessMsgTv = contentView.findViewById(R.id.business_msg_tv);
        systemMsgTv = contentView.findViewById(R.id.system_msg_tv);

        businessMsgTabView = contentView.findViewById(R.id.business_msg_tab_view);
        systemMsgTabView = contentView.findViewById(R.id.system_msg_tab_view);


        RelativeLayout businessMsgRe = contentView.findViewById(R.id.business_msg_re);
        RelativeLayout systemMsgRe = contentView.findViewById(R.id.system_msg_re);

        // Selecting a header sets the pager page, the text's selected state and the indicator
        // colours, with blue marking the active tab and gray the other.
        businessMsgRe.setOnClickListener(view -> {
            mViewPager.setCurrentItem(0);
            businessMsgTv.setSelected(true);
            systemMsgTv.setSelected(false);
            // The colour lookup needs a context, which is absent once the fragment is detached;
            // the selected state is still updated without it.
            if (getContext() != null) {
                businessMsgTabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_blue));
                systemMsgTabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_gray));
            }
        });

        systemMsgRe.setOnClickListener((v) -> {
            mViewPager.setCurrentItem(1);
            businessMsgTv.setSelected(false);
            systemMsgTv.setSelected(true);
            if (getContext() != null) {
                businessMsgTabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_gray));
                systemMsgTabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_blue));
            }
        });
        // The initial state marks the first tab as active, to match the pager starting on page 0.
        businessMsgTv.setSelected(true);
        if (getContext() != null) {
            businessMsgTabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_blue));
            systemMsgTabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_gray));
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the system tab, which holds because
                // there are exactly two pages.
                if (position == 0) {
                    businessMsgTv.setSelected(true);
                    systemMsgTv.setSelected(false);
                    if (getContext() != null) {
                        businessMsgTabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_blue));
                        systemMsgTabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_gray));
                    }
                } else {
                    businessMsgTv.setSelected(false);
                    systemMsgTv.setSelected(true);
                    if (getContext() != null) {
                        businessMsgTabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_gray));
                        systemMsgTabView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tab_blue));
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
