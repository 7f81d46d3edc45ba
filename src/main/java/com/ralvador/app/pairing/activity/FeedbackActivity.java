/*
 * Hosts the feedback screen as two swipeable tabs, a form for submitting feedback and a list of
 * feedback results, wired through a ViewPager and a sliding tab strip.
 */
package com.ralvador.app.pairing.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.fragment.FeedbackFragment;
import com.ralvador.app.pairing.fragment.FeedbackListFragment;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题反馈
 * 添加用户反馈，然后列出反馈建议列表
 */
public class FeedbackActivity extends BaseActivity {
    protected SlidingTabLayout tab;
    protected ViewPager vp;

    @Override
    public void init() {
        setContentView(R.layout.activity_message);
        setTitleValue("问题反馈");
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        buildData();

    }

    private MyPageAdapter mAdapter;
    private ArrayList<Fragment> fragments;
    private List<String> mTab;

    /**
     * mTab and fragments are index-aligned, so title i labels fragment i; adding a tab means
     * appending to both lists in the same order.
     */
    private void buildData() {
        mTab = new ArrayList<>();
        fragments = new ArrayList<>();
        mTab.add("反馈意见");
        mTab.add("反馈结果");
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        FeedbackListFragment feedbackListFragment = new FeedbackListFragment();

        fragments.add(feedbackFragment);
        fragments.add(feedbackListFragment);
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);//给ViewPager设置适配器
        // The tab strip is attached after the pager has its adapter, and page 0, the feedback
        // form, opens first.
        tab.setViewPager(vp);//将TabLayout和ViewPager关联起来
        vp.setCurrentItem(0);//设置跳转的页面

    }
}
