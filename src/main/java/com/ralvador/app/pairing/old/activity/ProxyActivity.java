/*
 * Hosts a two-tab pager of ProxyFragment pages, one for order type 0 under "全部" and one for type 1
 * under "待付款", opened on the tab given by the "pos" extra. Every resume fetches order statistics
 * and puts the payment count on the second tab through the indicator adapter. Every resume after
 * the first also asks each fragment that implements OnRefreshData to refresh. The confirm button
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
import com.ralvador.app.pairing.old.fragment.ProxyFragment;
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

public class ProxyActivity extends BaseActivity {

    @BindView(R.id.tab_rank)
    ScrollIndicatorView tabRank;
    @BindView(R.id.vp_rank)
    ViewPager vpRank;
    private int cPos;
    private boolean isFirst = true;
    /**
     * tabs and orderTypes are parallel by index; initTabs indexes orderTypes with tabs.length, so
     * the two arrays must stay the same length.
     */
    private final String[] tabs = {"全部", "待付款"};
    private final int[] orderTypes = {0, 1};
    /**
     * Holds the same fragment instances given to the adapter, which lets onResume reach the pages
     * to refresh them.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private CustomPageIndicatorAdapter pageIndicatorAdapter;

    /**
     * pos is the index of the tab to open first: 0 for "全部", 1 for "待付款".
     */
    public static void start(Context context, int pos) {
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setTitle("平台代收代付");
        setActionBarBackgroundColor(Color.WHITE);
        cPos = getIntent().getIntExtra("pos", 0);
        initTabs();
    }

    private void initTabs() {
        setUpColorBar();
        for (int i = 0; i < tabs.length; i++) {
            ProxyFragment fragment = ProxyFragment.newInstance(orderTypes[i]);
            fragments.add(fragment);
        }
        // An offscreen limit equal to the tab count keeps every page attached while the user
        // swipes between them.
        vpRank.setOffscreenPageLimit(tabs.length);
        IndicatorViewPager pager = new IndicatorViewPager(tabRank, vpRank);

        pageIndicatorAdapter = new CustomPageIndicatorAdapter(getSupportFragmentManager(), fragments, tabs);

        pager.setAdapter(pageIndicatorAdapter);
        // Called after the adapter is set, so pages exist to select.
        vpRank.setCurrentItem(cPos);
    }

    /**
     * Selected tab text is #333333 at size 18 and unselected text is #666666 at size 14. The
     * bottom bar is a fixed 15 dp by 3 dp and ignores the tab size it is given.
     */
    private void setUpColorBar() {
        int checkColor = Color.parseColor("#333333");
        int uncheckColor = Color.parseColor("#666666");

        tabRank.setOnTransitionListener(new OnTransitionTextListener() {
            @Override
            public TextView getTextView(View tabItemView, int position) {
                return (TextView) tabItemView.findViewById(R.id.tv_text);
            }
        }.setColor(checkColor, uncheckColor).setSize(18, 14));

        ScrollBar scrollBar = new DrawableBar(this, R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {
            @Override
            public int getHeight(int tabHeight) {
                return DisplayUtil.dip2px(ProxyActivity.this, 3);
            }

            @Override
            public int getWidth(int tabWidth) {
                return DisplayUtil.dip2px(ProxyActivity.this, 15);
            }
        };
        tabRank.setScrollBar(scrollBar);
    }

    @Override
    public int getResId() {
        return R.layout.activity_platform_service;
    }

    /**
     * Left empty: all data loading here happens in onResume and in the fragments.
     */
    @Override
    protected void loadData() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The first resume skips the refresh; later ones, such as returning from BatchPayActivity,
        // refresh every OnRefreshData fragment.
        if (!isFirst) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof OnRefreshData) {
                    OnRefreshData onRefresh = (OnRefreshData) fragment;
                    onRefresh.onRefreshed();
                }
            }
        }
        isFirst = false;
        // Runs on every resume, including the first, with a progress bar shown while the request
        // runs.
        RetrofitManager.getInstance().create(HttpService.class).getPlatformTaxOrderStatistics()
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<StatisticsEntity>(this) {
                    @Override
                    public void onSuccess(Root<StatisticsEntity> root) {
                        // Passes 1, the index of "待付款" in tabs, together with the payment count
                        // from the response.
                        pageIndicatorAdapter.setCount(1, root.getData().getPaymentCount());
                    }
                });
    }

    @OnClick(R.id.tv_confirm)
    public void onClick() {
        BatchPayActivity.start(this, 4);
    }
}
