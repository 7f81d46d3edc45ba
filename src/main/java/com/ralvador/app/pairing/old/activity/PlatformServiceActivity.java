/*
 * Hosts a two-page order list under a scrolling tab strip. Each tab gets its own
 * PlatformServiceListFragment, built from the matching entry in orderTypes, and the ViewPager
 * opens on the page index passed in the "pos" extra. Every resume after the first asks each
 * fragment that implements OnRefreshData to reload. Every resume, the first included, also fetches
 * order statistics and pushes a count into the second tab through the adapter. The confirm button
 * opens BatchPayActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.StatisticsEntity;
import com.ralvador.app.pairing.old.event.OnRefreshData;
import com.ralvador.app.pairing.old.fragment.PlatformServiceListFragment;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.view.CustomPageIndicatorAdapter;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.ProgressTransformer;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class PlatformServiceActivity extends BaseActivity {
    @BindView(R.id.tab_rank)
    ScrollIndicatorView tabRank;
    @BindView(R.id.vp_rank)
    ViewPager vpRank;

    /**
     * Turns false at the end of the first onResume, so fragments are refreshed only when the
     * screen comes back, not when it first appears.
     */
    private boolean isFirst = true;
    private CustomPageIndicatorAdapter pageIndicatorAdapter;

    /**
     * pos picks the opening tab: 0 opens the first page and 1 opens the second.
     */
    public static void start(Context context, int pos) {
        Intent intent = new Intent(context, PlatformServiceActivity.class);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    private int cPos;

    @Override
    protected void initViews() {
        setTitle("撮合服务订单");
        setActionBarBackgroundColor(Color.WHITE);
        // A missing extra falls back to 0, the first tab.
        cPos = getIntent().getIntExtra("pos", 0);
        initTabs();
    }

    /**
     * tabs and orderTypes are parallel arrays, so index i pairs title tabs[i] with fragment filter
     * orderTypes[i]. Both must keep the same length and order.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final String[] tabs = {"全部", "待付款"};
    private final int[] orderTypes = {0, 11};

    private void initTabs() {
        setUpColorBar();
        for (int i = 0; i < tabs.length; i++) {
            PlatformServiceListFragment fragment = PlatformServiceListFragment.newInstance(orderTypes[i]);
            fragments.add(fragment);
        }
        // The limit equals the tab count, so every page stays built off screen and each fragment
        // in the list stays live for onRefreshed calls.
        vpRank.setOffscreenPageLimit(tabs.length);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabRank, vpRank);
        pageIndicatorAdapter = new CustomPageIndicatorAdapter(getSupportFragmentManager(), fragments, tabs);
        indicatorViewPager.setAdapter(pageIndicatorAdapter);
        // Runs after the adapter is set, so the requested page exists when it is selected.
        vpRank.setCurrentItem(cPos);
    }

    private void setUpColorBar() {
        int selectColor = Color.parseColor("#333333");
        int baseColor = Color.parseColor("#666666");
        // Selected tab text uses the darker color at size 18, and other tabs use the lighter color
        // at size 14.
        tabRank.setOnTransitionListener(new OnTransitionTextListener() {
            @Override
            public TextView getTextView(View tabItemView, int position) {
                return tabItemView.findViewById(R.id.tv_text);
            }
        }.setColor(selectColor, baseColor).setSize(18, 14));

        // The indicator is a drawable bar 15 dp wide and 3 dp tall along the bottom, whatever the
        // tab count.
        tabRank.setScrollBar(new DrawableBar(this, R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {

            @Override
            public int getHeight(int tabCount) {
                return DisplayUtil.dip2px(PlatformServiceActivity.this, 3);
            }

            @Override
            public int getWidth(int tabCount) {
                return DisplayUtil.dip2px(PlatformServiceActivity.this, 15);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFirst) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof OnRefreshData) {
                    ((OnRefreshData) fragment).onRefreshed();
                }
            }
        }
        isFirst = false;

        // Because this runs on every resume, the count is fetched again whenever the user returns,
        // for example from BatchPayActivity.
        RetrofitManager.getInstance().create(HttpService.class)
                .getPlatformOrderStatistics()
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<StatisticsEntity>(this) {
                    @Override
                    public void onSuccess(Root<StatisticsEntity> root) {
                        // Index 1 is the second tab, and it receives the payment count from the
                        // response.
                        pageIndicatorAdapter.setCount(1, root.getData().getPaymentCount());
                    }
                });
    }

    /**
     * Nothing loads here; the fragments load their own lists and onResume loads the statistics.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public int getResId() {
        return R.layout.activity_platform_service;
    }

    /**
     * Passes 3 to BatchPayActivity, and that activity decides what the number selects.
     */
    @OnClick(R.id.tv_confirm)
    public void onClick() {
        BatchPayActivity.start(this, 3);
    }
}
