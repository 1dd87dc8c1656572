/*
 * Passes the fragment manager and page fragments straight to MainTabAdapter, adding nothing; it is
 * visible only within its package.
 */
package com.driver.www.message;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.driver.www.adapter.MainTabAdapter;

import java.util.List;

/**
 * The pages of the message tab, in the order of the list.
 */
class MessagePagerAdapter extends MainTabAdapter {

    MessagePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
