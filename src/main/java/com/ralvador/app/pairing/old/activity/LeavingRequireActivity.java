/*
 * Shows two message lists in swipeable tabs. init loads the layout and finds the views, then
 * buildData pairs two LeavingFragment instances with tab labels and binds them to the ViewPager
 * and the tab strip.
 */
package com.ralvador.app.pairing.old.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.fragment.LeavingFragment;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class LeavingRequireActivity extends BaseActivity {
    protected SlidingTabLayout tab;
    protected ViewPager vp;

    private MyPageAdapter mAdapter;

    private List<String> mTab;

    private ArrayList<Fragment> fragments;

    @Override
    public void init() {
        setContentView(R.layout.activity_message);
        setTitleValue("洽谈留言");
        tab= findViewById(R.id.tab);
        vp= findViewById(R.id.vp);
        buildData();
    }

    private void buildData() {
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        // Labels and fragments are matched by list position, so the first label (received
        // messages) goes with type 1 and the second (sent messages) goes with type 2.
        mTab.add("收到的留言");
        mTab.add("发起的留言");
        LeavingFragment one = new LeavingFragment();
        one.setType(1);
        LeavingFragment two = new LeavingFragment();
        two.setType(2);
        fragments.add(one);
        fragments.add(two);

        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);

        // The tab strip is attached only after the adapter is set, and the first tab is then
        // selected.
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
    }
}
