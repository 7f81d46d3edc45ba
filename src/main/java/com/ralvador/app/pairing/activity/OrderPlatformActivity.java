/*
 * Hosts the platform service order list as three swipeable tabs, for pending, paid and cancelled
 * orders. Each tab is its own fragment, told its status by setType. The pager, its adapter and the
 * tab strip are linked in that order, and the first tab is selected at start.
 */
package com.ralvador.app.pairing.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.adapter.MyPageAdapter;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.fragment.OrderPlatformFragment;
import com.ralvador.app.pairing.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *  平台服务订单
 *
 */
public class OrderPlatformActivity extends BaseActivity {
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    /**
     * The fragment list and the title list are matched by index, so their orders must agree.
     */
    ArrayList<Fragment> mFragments = new ArrayList<>();

    @Override
    public void init() {
        setContentView(R.layout.activity_enable_order_list);
        setTitleValue("平台服务订单");

        tab = (SlidingTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);
        getData();
    }
    private void getData(){
        List<String> titles=new ArrayList<>();
        titles.add("待付款");
        titles.add("已付款");
        titles.add("已取消");

        OrderPlatformFragment fragment0=new OrderPlatformFragment();
        // The types 1, 2 and 3 line up with the titles pending, paid and cancelled, the same
        // status codes used by the order screens.
        fragment0.setType(1);
        OrderPlatformFragment fragment1=new OrderPlatformFragment();
        fragment1.setType(2);
        OrderPlatformFragment fragment2=new OrderPlatformFragment();
        fragment2.setType(3);

        mFragments.add(fragment0);
        mFragments.add(fragment1);
        mFragments.add(fragment2);

        MyPageAdapter mAdapter=new MyPageAdapter(getSupportFragmentManager(),mFragments,titles);
        vp.setAdapter(mAdapter);
        // The tab strip is linked after the pager has its adapter, so it can read the pages and
        // titles; selecting item 0 opens on the pending tab.
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
    }
}
