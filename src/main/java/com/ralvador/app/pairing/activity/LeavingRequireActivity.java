/*
 * Shows negotiation messages in two tabs, each a LeavingFragment, inside a ViewPager bound to a
 * SlidingTabLayout. init inflates the layout, finds both views and calls buildData, which creates
 * the titles and fragments in matching order and opens on the first tab.
 */
package com.ralvador.app.pairing.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.fragment.LeavingFragment;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 洽谈留言页（收到的留言 / 发起的留言）
 */
public class LeavingRequireActivity extends BaseActivity {

    protected SlidingTabLayout tab;

    protected ViewPager vp;

    private ArrayList<Fragment> fragments;
    private MyPageAdapter mAdapter;

    /**
     * Tab titles, index-matched with fragments; the adapter receives both lists.
     */
    private List<String> mTab;

    @Override
    public void init() {
        setContentView(R.layout.activity_message);
        setTitleValue("洽谈留言");
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        buildData();
    }

    private void buildData() {

        mTab = new ArrayList<>();
        fragments = new ArrayList<>();

        mTab.add("收到的留言");
        mTab.add("发起的留言");

        LeavingFragment leavingFragment = new LeavingFragment();
        // Type 1 backs the first tab (received) and type 2 the second (sent); each is set before
        // the fragment goes to the adapter.
        leavingFragment.setType(1);
        LeavingFragment leavingFragment2 = new LeavingFragment();
        leavingFragment2.setType(2);

        fragments.add(leavingFragment);
        fragments.add(leavingFragment2);


        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        // The tab strip is bound after the adapter is set, so it reads a pager that already has
        // its pages.
        tab.setViewPager(vp);
        vp.setCurrentItem(0);


    }
}
