/*
 * Builds a two-tab feedback screen: one page to submit feedback and one listing results, switched
 * by a sliding tab strip over a ViewPager. init sets the content view and title, finds both views,
 * then calls buildData. buildData uses those views, so it has to run after the lookups. Tab titles
 * and fragments are kept in two parallel lists handed together to the page adapter.
 */
package com.ralvador.app.pairing.old.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.fragment.FeedbackFragment;
import com.ralvador.app.pairing.old.fragment.FeedbackListFragment;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    private List<String> mTab;
    private MyPageAdapter mAdapter;
    private ArrayList<Fragment> fragments;

    @Override
    public void init() {
        setContentView(R.layout.activity_message);
        setTitleValue("问题反馈");

        // These lookups must come before buildData, which uses both fields.
        tab = (SlidingTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);

        buildData();

    }


    private void buildData() {
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        // Titles are matched to fragments by index, so both lists must be added in the same order.
        mTab.add("反馈意见");
        mTab.add("反馈结果");
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        FeedbackListFragment feedbackListFragment = new FeedbackListFragment();

        fragments.add(feedbackFragment);
        fragments.add(feedbackListFragment);
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        // The tab strip is attached only after the pager has its adapter.
        tab.setViewPager(vp);
        vp.setCurrentItem(0);

    }
}
