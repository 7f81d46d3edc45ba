/*
 * Builds a four-tab system message screen: each tab holds a SystemMessageFragment created for one
 * type code, paged by a ViewPager that is linked to a scrolling tab indicator. initViews sets a
 * white action bar, then initTabs styles the indicator through setUpColorBar before it creates the
 * fragments and attaches the adapter. loadData is empty.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.fragment.SystemMessageFragment;
import com.ralvador.app.pairing.old.view.CustomPageIndicatorAdapter;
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
 * 系统信息
 */
public class SystemMessageActivity extends BaseActivity {


    public static void start(Context context) {
        context.startActivity(new Intent(context, SystemMessageActivity.class));
    }

    /**
     * tabs and orderTypes are parallel by index: tab i gets orderTypes[i], so the second tab gets
     * type 2 and the third gets 1. The loop reads orderTypes with tabs.length, so orderTypes must
     * be at least as long.
     */
    private final String[] tabs = new String[]{"全部", "系统通知", "订单提醒", "服务推送"};
    private final int[] orderTypes = new int[]{0, 2, 1, 3};
    @BindView(R.id.tab_rank)
    ScrollIndicatorView tabRank;
    @BindView(R.id.vp_rank)
    ViewPager vpRank;
    private CustomPageIndicatorAdapter pageIndicatorAdapter;
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initViews() {
        setTitle("系统消息");
        setActionBarBackgroundColor(Color.WHITE);
        initTabs();
    }

    @Override
    protected void loadData() {

    }

    private void initTabs() {
        setUpColorBar();
        for (int i = 0; i < tabs.length; i++) {
            fragments.add(SystemMessageFragment.newInstance(orderTypes[i]));
        }
        // A limit equal to the tab count keeps all four pages alive, so switching tabs does not
        // destroy and recreate fragments.
        vpRank.setOffscreenPageLimit(tabs.length);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabRank, vpRank);
        pageIndicatorAdapter = new CustomPageIndicatorAdapter(getSupportFragmentManager(), fragments, tabs);
        indicatorViewPager.setAdapter(pageIndicatorAdapter);
    }


    private void setUpColorBar() {
        int selectColor = Color.parseColor("#333333");
        int unSelectColor = Color.parseColor("#666666");
        OnTransitionTextListener textListener = new OnTransitionTextListener() {
            @Override
            public TextView getTextView(View tabItemView, int position) {
                // The text inside each tab item that the color and size transition is applied to.
                return tabItemView.findViewById(R.id.tv_text);
            }
        };
        // Tab text goes from #666666 at 14 to #333333 at 18 as a tab becomes selected.
        OnTransitionTextListener titleListener = textListener.setColor(selectColor, unSelectColor).setSize(18, 14);
        tabRank.setOnTransitionListener(titleListener);
        // The bottom indicator is a fixed 15dp by 3dp drawable, whatever the tab's size.
        tabRank.setScrollBar(new DrawableBar(this, R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {

            @Override
            public int getHeight(int tabHeight) {
                return DisplayUtil.dip2px(SystemMessageActivity.this, 3);
            }

            @Override
            public int getWidth(int tabWidth) {
                return DisplayUtil.dip2px(SystemMessageActivity.this, 15);
            }
        });
    }

    @Override
    public int getResId() {
        return R.layout.activity_system_message;
    }
}
