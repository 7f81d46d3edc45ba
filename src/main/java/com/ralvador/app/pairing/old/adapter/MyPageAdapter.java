/*
 * Serves fragments to a ViewPager by position and supplies each page's title from a second list.
 * The page count comes from the fragment list alone.
 */
package com.ralvador.app.pairing.old.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的页面适配器：每页一个 Fragment，标题供 SlidingTabLayout 使用。
 * fragments and titles are parallel lists of the same length.
 */
public class MyPageAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;
    private final List<String> titles;

    public MyPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
        // This constructor uses the same behavior flag as MyFragmentPagerAdapter, so pages here
        // also receive setUserVisibleHint calls.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
        this.titles = titles;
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

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list must be at least as long as the fragment list; otherwise this get throws
        // IndexOutOfBoundsException for the pages without a title.
        return titles.get(position);
    }
}
