/*
 * Shows one order twice, as two swipeable pages under a tab strip, built from either two order
 * snapshots or a single order id. A caller starts it through one of two start overloads that put
 * these values into intent extras. initViews reads them and then builds the tabs. Each page is an
 * OrderDetailFragment, and the tab strip and pager share one adapter through an
 * IndicatorViewPager.
 */
package com.ralvador.app.pairing.newest.order.v170;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.OrderEntity;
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

/**
 * 功能描述 订单变更详情
 */
public class OrderChangeDetailActivity extends BaseActivity {

    @BindView(R.id.tab_rank)
    ScrollIndicatorView tabRank;
    @BindView(R.id.vp_rank)
    ViewPager vpRank;

    /**
     * Tab labels in page order, so the first label belongs to the page built from before and the
     * second to the page built from after.
     */
    private final String[] tabs = {"变更前", "变更后"};
    private final List<Fragment> fragments = new ArrayList<>();
    private OrderEntity before;
    private OrderEntity after;
    /**
     * Stays 0 when the activity was started with the snapshot overload, since that path puts no
     * orderId extra.
     */
    private int orderId;

    public static void start(Context context, int orderId) {
        Intent intent = new Intent(context, OrderChangeDetailActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }
    /**
     * Both entities travel as Serializable extras, and initTabs only uses them when both are
     * non-null; if either is null, it falls back to orderId.
     */
    public static void start(Context context, OrderEntity befor,OrderEntity after) {
        Intent intent = new Intent(context, OrderChangeDetailActivity.class);
        intent.putExtra("before", befor);
        intent.putExtra("after", after);
        context.startActivity(intent);
    }
    @Override
    public int getResId() {
        return R.layout.activity_order_change_detail;
    }

    @Override
    protected void initViews() {
        setTitle("变更前后对比");

        before = (OrderEntity) getIntent().getSerializableExtra("before");
        after = (OrderEntity) getIntent().getSerializableExtra("after");
        setActionBarBackgroundColor(Color.WHITE);
        orderId = getIntent().getIntExtra("orderId", 0);
        initTabs();
    }

    @Override
    protected void loadData() {

    }




    private void initTabs() {
        setUpColorBar();

        // Compare the two given entities, otherwise load both sides by order id
        if (after!=null&&before!=null){
            // Both pages pass true as the last flag; only the middle flag tells them apart, false
            // for the first page and true for the second.
            fragments.add(OrderDetailFragment.newInstance(before, false, true));
            fragments.add(OrderDetailFragment.newInstance(after, true, true));
        }else {
            fragments.add(OrderDetailFragment.newInstance(orderId, false, true));
            fragments.add(OrderDetailFragment.newInstance(orderId, true, true));
        }

        // With a limit of tabs.length (2), the pager keeps both pages alive, so switching tabs
        // does not recreate the other side.
        vpRank.setOffscreenPageLimit(tabs.length);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabRank, vpRank);
        // Tab i shows fragments.get(i), so the fragments list and the tabs array must stay the
        // same length and order.
        indicatorViewPager.setAdapter(new PageIndicatorAdapter(getSupportFragmentManager(), fragments, tabs));
    }

    private void setUpColorBar() {
        int selectColor = Color.parseColor("#333333");
        int unSelectColor = Color.parseColor("#666666");

        // Selected tab text is #333333 at size 18 and the others are #666666 at 14; the override
        // only calls the default behavior.
        tabRank.setOnTransitionListener(new OnTransitionTextListener() {
            @Override
            public void onTransition(View view, int index, float selectRatio) {
                super.onTransition(view, index, selectRatio);

            }
        }.setColor(selectColor, unSelectColor).setSize(18, 14));

        // The bottom bar is a fixed 3dp by 15dp drawable that ignores tab height and width,
        // converted to pixels for the current screen density.
        DrawableBar drawableBar = new DrawableBar(this, R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {
            @Override
            public int getHeight(int tabHeight) {
                return DisplayUtil.dip2px(OrderChangeDetailActivity.this, 3);
            }

            @Override
            public int getWidth(int tabWidth) {
                return DisplayUtil.dip2px(OrderChangeDetailActivity.this, 15);
            }
        };
        tabRank.setScrollBar(drawableBar);
    }

}
