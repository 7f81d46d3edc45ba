/*
 * Builds a three-tab pager of platform service orders, with one OrderPlatformFragment per payment
 * state. Titles and fragments are added in the same order, so tab 0 is awaiting payment with type
 * 1, tab 1 is paid with type 2 and tab 2 is cancelled with type 3. These types match the
 * paymentStatus codes that OrderFnChooseShowActivity labels.
 */
package com.ralvador.app.pairing.old.activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.adapter.MyPageAdapter;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.fragment.OrderPlatformFragment;
import com.ralvador.app.pairing.old.view.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：平台服务订单
 */
public class OrderPlatformActivity extends BaseActivity {
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    /**
     * Filled only by getData; each call appends three more fragments, so it runs once from init.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public void init() {
        setContentView(R.layout.activity_enable_order_list);
        setTitleValue("平台服务订单");
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        getData();//获取子Fragment
    }

    private void getData(){
        List<String> titles=new ArrayList<>();
        titles.add("待付款");
        titles.add("已付款");
        titles.add("已取消");
        OrderPlatformFragment fg1 = new OrderPlatformFragment();
        fg1.setType(1);
        OrderPlatformFragment fg2 = new OrderPlatformFragment();
        fg2.setType(2);
        OrderPlatformFragment fg3 = new OrderPlatformFragment();
        fg3.setType(3);
        fragments.add(fg1);
        fragments.add(fg2);
        fragments.add(fg3);
        MyPageAdapter adapter = new MyPageAdapter(getSupportFragmentManager(), fragments, titles);
        vp.setAdapter(adapter);
        // The tab strip is attached after the pager has its adapter, so the pager already has its
        // pages.
        tab.setViewPager(vp);
        // The pager opens on the awaiting-payment tab.
        vp.setCurrentItem(0);
    }
}
