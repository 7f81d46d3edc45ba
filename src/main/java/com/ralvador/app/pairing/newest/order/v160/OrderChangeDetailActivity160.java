/*
 * Shows the same order in two swipeable tab pages. start puts the order id into the intent, and
 * initViews reads it back and sets the title bar. It then builds two OrderDetailFragment160 pages
 * for that id and links them to the tab strip through IndicatorViewPager. initViews relies on
 * tabRank and vpRank already being bound from the layout returned by getResId.
 */
package com.ralvador.app.pairing.newest.order.v160;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.PageIndicatorAdapter;
import com.garleria.base.BaseActivity;
import com.garleria.base.utils.DisplayUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class OrderChangeDetailActivity160 extends BaseActivity {

    /**
     * The extra key "orderId" must match the key read back in initViews.
     */
    public static void start(Context context, int orderId) {
        Intent intent = new Intent(context, OrderChangeDetailActivity160.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    private int orderId;
    /**
     * Tab titles in page order. The array's length also sets the offscreen page limit, so titles
     * and fragments must be added together to stay in step.
     */
    private final String[] tabs = { "变更前", "变更后"};
    private final List<Fragment> fragments = new ArrayList<>();
    @BindView(R.id.tab_rank)
    ScrollIndicatorView tabRank;
    @BindView(R.id.vp_rank)
    ViewPager vpRank;


    @Override
    public int getResId() {
        return R.layout.activity_order_change_detail;
    }

    @Override
    protected void initViews() {
        setTitle("变更前后对比");
        setActionBarBackgroundColor(Color.WHITE);
        // Falls back to 0 when the activity was started without the extra, for example by a caller
        // that did not use start.
        orderId = getIntent().getIntExtra("orderId", 0);
        initTabs();
    }

    /**
     * 初始化tab相关
     */
    private void initTabs() {
        setUpColorBar();
        // Both pages get the same order id and third argument. Only the second argument differs:
        // false for the first tab and true for the second, matching the title order in tabs.
        fragments.add(OrderDetailFragment160.newInstance(orderId, false, true));
        fragments.add(OrderDetailFragment160.newInstance(orderId, true, true));
        // With two pages, a limit of 2 keeps both fragments alive while the user swipes, so
        // neither page is recreated.
        vpRank.setOffscreenPageLimit(tabs.length);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabRank, vpRank);
        indicatorViewPager.setAdapter(new PageIndicatorAdapter(getSupportFragmentManager(),
            fragments, tabs));
    }

    /**
     * 设置选中和未选中颜色
     */
    private void setUpColorBar() {
        // The selected tab's title is drawn in the darker color at size 18, and the other tab's
        // title in the lighter color at size 14.
        int selectColor = Color.parseColor("#333333");
        int unSelectColor = Color.parseColor("#666666");
        tabRank.setOnTransitionListener(new OnTransitionTextListener() {
            @Override
            public void onTransition(View view, int position, float positionOffset) {
                super.onTransition(view, position, positionOffset);
            }
        }.setColor(selectColor, unSelectColor).setSize(18, 14));
        /*
         * setScrollBar能设置各种indicator
         */
        tabRank.setScrollBar(new DrawableBar(this,
            R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {
            @Override
            public int getHeight(int tabHeight) {
                // The indicator bar is 3 dp tall and 15 dp wide whatever the tab size, converted
                // to pixels for this activity's display.
                return DisplayUtil.dip2px(OrderChangeDetailActivity160.this, 3);
            }

            @Override
            public int getWidth(int tabWidth) {
                return DisplayUtil.dip2px(OrderChangeDetailActivity160.this, 15);
            }
        });
    }

    @Override
    protected void loadData() {
    }

}
