/*
 * Shows orders across six tabs, each an EnableServiceOrderListFragment built for the matching code
 * in orderTypes, and opens on the tab given by the pos extra. On every resume after the first, it
 * asks each fragment that implements OnRefreshData to refresh. It then fetches order statistics
 * and writes three counts onto tabs 1 to 3 of the indicator adapter. The confirm button opens
 * BatchPayActivity.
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
import com.ralvador.app.pairing.old.fragment.EnableServiceOrderListFragment;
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

public class EnableServiceOrderListActivity extends BaseActivity {

  @BindView(R.id.tab_rank) ScrollIndicatorView tabRank;
  @BindView(R.id.vp_rank) ViewPager vpRank;
  /**
   * Skips the fragment refresh on the first onResume, when the fragments have only just been
   * created.
   */
  private boolean isFirst = true;

  /**
   * tabs and orderTypes are parallel arrays: title i goes with status code i, so for example tab 3
   * filters by 11. Both arrays must keep the same length.
   */
  private final String[] tabs = new String[]{"全部", "待确认", "进行中", "待付款", "已完成", "已取消"};
  private final int[] orderTypes = new int[]{0, 1, 2, 11, 4, 5};
  private final List<Fragment> fragments = new ArrayList<>();
  private CustomPageIndicatorAdapter pageIndicatorAdapter;
  /**
   * Index of the tab to open first, taken from the pos extra and defaulting to 0; it is not
   * checked against the number of tabs.
   */
  private int cPos;

  public static void start(Context context, int pos) {

    Intent intent = new Intent(context, EnableServiceOrderListActivity.class);
    intent.putExtra("pos", pos);
    context.startActivity(intent);
  }

  @Override
  public int getResId() {
    return R.layout.activity_enable_service_order_list;
  }

  @Override
  protected void loadData() {
  }

  @Override
  protected void initViews() {
    cPos = getIntent().getIntExtra("pos", 0);
    setActionBarBackgroundColor(Color.WHITE);
    setTitle("赋能订单列表");
    initTabs();
  }

  private void initTabs() {
    setUpColorBar();
    for (int i = 0; i < tabs.length; i++) {
      EnableServiceOrderListFragment selfOrderFragment = EnableServiceOrderListFragment.newInstance(orderTypes[i]);
      fragments.add(selfOrderFragment);
    }
    // An offscreen limit equal to the tab count keeps every page alive instead of recreating it on
    // swipe.
    vpRank.setOffscreenPageLimit(tabs.length);
    final IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabRank, vpRank);
    pageIndicatorAdapter = new CustomPageIndicatorAdapter(getSupportFragmentManager(),
        fragments, tabs);
    indicatorViewPager.setAdapter(pageIndicatorAdapter);
    // The page is selected only after the adapter is attached, so the indicator follows to cPos.
    vpRank.setCurrentItem(cPos);
  }

  private void setUpColorBar() {
    int selectColor = Color.parseColor("#333333");
    int colorNormal = Color.parseColor("#666666");
    // The selected tab uses the darker color at size 18 and other tabs use the lighter color at
    // 14; the text view is found by tv_text inside each tab layout.
    tabRank.setOnTransitionListener(new OnTransitionTextListener() {
      @Override
      public TextView getTextView(View tabItemView, int position) {
        TextView textView = (TextView) tabItemView.findViewById(R.id.tv_text);
        return textView;
      }
    }.setColor(selectColor, colorNormal).setSize(18, 14));
    // The bottom bar is fixed at 15dp wide and 3dp high, whatever the tab width.
    tabRank.setScrollBar(new DrawableBar(this, R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {
      @Override
      public int getHeight(int height) {
        return DisplayUtil.dip2px(EnableServiceOrderListActivity.this, 3);
      }

      @Override
      public int getWidth(int tabWidth) {
        return DisplayUtil.dip2px(EnableServiceOrderListActivity.this, 15);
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

    RetrofitManager.getInstance().create(HttpService.class)
        .getEmpowerOrderStatistics()
        .compose(ProgressTransformer.applyProgressBar(this))
        .compose(new HttpTransformer<>(this))
        .subscribe(new HttpObserver<StatisticsEntity>(this) {
          @Override
          public void onSuccess(Root<StatisticsEntity> root) {
            StatisticsEntity entity = root.getData();
            // Counts go to tab indices 1, 2 and 3 only; tabs 0, 4 and 5 never get a count.
            pageIndicatorAdapter.setCount(1, entity.getConfirmWait());
            pageIndicatorAdapter.setCount(2, entity.getInProgress());
            pageIndicatorAdapter.setCount(3, entity.getUnPay());
          }
        });
  }

  @OnClick(R.id.tv_confirm)
  public void onClick() {
    // Passes the fixed value 2 to BatchPayActivity.
    BatchPayActivity.start(EnableServiceOrderListActivity.this, 2);
  }
}
