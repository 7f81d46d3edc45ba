package com.ralvador.app.pairing.old.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralvador.app.pairing.old.fragment.NewsListFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯分类页的适配器：每个分类一个 NewsListFragment2，标题为分类名。
 */
public class NewsPageAdapter extends FragmentPagerAdapter {
    private final ArrayList<NewsListFragment2> fragments;
    private final List<String> titles;

    public NewsPageAdapter(FragmentManager fm, ArrayList<NewsListFragment2> fragments, List<String> titles) {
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
        return titles.get(position);
    }
}
