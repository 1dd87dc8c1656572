/*
 * Serves the main screen's tab fragments by position from a list the caller supplies. It also
 * records whichever page the ViewPager last made primary, so other code can reach the visible
 * fragment.
 */
package com.driver.www.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the main screen's tabs; remembers the fragment that is showing.
 */
public class MainTabAdapter extends FragmentPagerAdapter {
    /**
     * Positions index straight into this list, so its order is the tab order and its size is the
     * page count.
     */
    private final List<Fragment> fragments;
    private Fragment currentFragment;

    public MainTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager passes the object that instantiateItem returned, which for a
        // FragmentPagerAdapter is a fragment, so the cast holds.
        currentFragment = (Fragment) object;
    }

    /** The page showing now; null before the pager has laid out its first page. */
    @Nullable
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
