/*
 * Serves a fixed list of fragments to a ViewPager by position, and takes the page count from the
 * list's size.
 */
package com.ralvador.app.pairing.old.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 无标题的 Fragment 页面适配器（首页底部标签、园区详情）。
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older setUserVisibleHint calls, so pages learn
        // that they are shown through that hint rather than through lifecycle limits.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
