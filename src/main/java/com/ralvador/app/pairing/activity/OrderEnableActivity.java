/*
 * Shows enablement orders in three swipeable tabs: awaiting payment, paid and cancelled. Each tab
 * is an OrderEnableFragment given type 1, 2 or 3, and MyPageAdapter pairs each fragment with the
 * title at the same index. The SlidingTabLayout is tied to the ViewPager and the first tab is
 * selected.
 */
package com.ralvador.app.pairing.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.fragment.OrderEnableFragment;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 赋能订单
 */
public class OrderEnableActivity extends BaseActivity{

    /**
     * Tab pages in display order; index i pairs with mTitles index i in MyPageAdapter.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    protected SlidingTabLayout tab;
    protected ViewPager vp;

    @Override
    public void init() {
        setContentView(R.layout.activity_enable_order_list);
        setTitleValue("赋能订单");
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        getData();
    }

    private void getData() {
        List<String> mTitles = new ArrayList<>();
        mTitles.add("待付款");
        mTitles.add("已付款");
        mTitles.add("已取消");
        // Types 1, 2 and 3 go to the fragments under the first, second and third titles, so the
        // two lists must stay in the same order.
        OrderEnableFragment fragment1 = new OrderEnableFragment();
        fragment1.setType(1);
        OrderEnableFragment fragment2 = new OrderEnableFragment();
        fragment2.setType(2);
        OrderEnableFragment fragment3 = new OrderEnableFragment();
        fragment3.setType(3);
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        MyPageAdapter pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTitles);
        vp.setAdapter(pageAdapter);
        // The tab strip is tied to the pager after the adapter is set, so it is linked to the
        // pager that already holds the three pages.
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
    }
}
