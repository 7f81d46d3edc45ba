/*
 * Shows enabled orders in three tabs, each an OrderEnableFragment given type 1, 2 or 3 in tab
 * order. A ViewPager pages the fragments, and the SlidingTabLayout is bound to that pager.
 */
package com.ralvador.app.pairing.old.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.fragment.OrderEnableFragment;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

//赋能订单
public class OrderEnableActivity extends BaseActivity{
    /**
     * Fragments in tab order, kept parallel to the titles list built in getData.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    protected SlidingTabLayout tab;
    protected ViewPager vp;

    @Override
    public void init() {
        setContentView(R.layout.activity_enable_order_list);
        setTitleValue("赋能订单");
        tab = (SlidingTabLayout) findViewById(R.id.tab);
        vp = (ViewPager) findViewById(R.id.vp);

        getData();
    }

    private void getData()
    {
        List<String> titles = new ArrayList<>();
        titles.add("待付款");
        titles.add("已付款");
        titles.add("已取消");

        OrderEnableFragment fragment1=new OrderEnableFragment();
        // Each type number matches its title's position: 1 for the first tab, 2 for the second, 3
        // for the third.
        fragment1.setType(1);
        OrderEnableFragment fragment2=new OrderEnableFragment();
        fragment2.setType(2);
        OrderEnableFragment fragment3=new OrderEnableFragment();
        fragment3.setType(3);

        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);

        MyPageAdapter mAdapter = new MyPageAdapter(getSupportFragmentManager(),fragments,titles);
        vp.setAdapter(mAdapter);
        // The tab strip is attached only after the pager has its adapter, then the first tab is
        // selected.
        tab.setViewPager(vp);
        vp.setCurrentItem(0);
    }
}
