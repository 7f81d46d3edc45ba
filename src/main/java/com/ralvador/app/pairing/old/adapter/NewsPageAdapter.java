/*
 * Feeds NewsListFragment2 pages to MyPageAdapter, one page per news category.
 */
package com.ralvador.app.pairing.old.adapter;

import androidx.fragment.app.FragmentManager;

import com.ralvador.app.pairing.old.fragment.NewsListFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯分类页的适配器：每个分类一个 NewsListFragment2，标题为分类名。
 */
public class NewsPageAdapter extends MyPageAdapter {

    public NewsPageAdapter(FragmentManager fm, ArrayList<NewsListFragment2> fragments, List<String> titles) {
        // The list is copied into an ArrayList<Fragment> because Java generics do not let
        // ArrayList<NewsListFragment2> be passed where that type is expected.
        super(fm, new ArrayList<>(fragments), titles);
    }
}
