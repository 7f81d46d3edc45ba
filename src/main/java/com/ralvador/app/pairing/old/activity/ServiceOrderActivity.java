/*
 * Shows the user's service orders as swipeable tabs, with one ServiceOrderListFragment per tab.
 * initViews reads the launch extras and sets the title and button visibility, then initTabs picks
 * a pair of label and type arrays based on the agent check, taxesType and userType. Each fragment
 * reports its list count back to the tab indicator adapter. On each resume after the first, every
 * fragment that implements OnRefreshData is refreshed. The buttons open the change, proxy-create,
 * batch-pay and create-order screens.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.ServiceOrderListFragment;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.event.OnRefreshData;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.view.CustomPageIndicatorAdapter;
import com.garleria.base.BaseActivity;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.DisplayUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class ServiceOrderActivity extends BaseActivity {
    @BindView(R.id.ll_bottom)
    LinearLayoutCompat llBottom;
    @BindView(R.id.tab_rank)
    ScrollIndicatorView tabRank;
    @BindView(R.id.vp_rank)
    ViewPager vpRank;
    @BindView(R.id.tv_order_manage_change)
    TextView tvOrderManageChange;
    @BindView(R.id.tv_create_order_proxy)
    TextView tvCreateOrderProxy;

    private CustomPageIndicatorAdapter pageIndicatorAdapter;
    /**
     * Labels and types are paired by index, so tab i lists orders of type orderTypes[i]. Each
     * label array must stay the same length as its type array, and the same holds for both service
     * pairs below.
     */
    private final String[] tabs = {"全部", "代建确认", "待接单", "进行中", "待验收", "待付款", "异常处理", "草稿"};
    private final int[] orderTypes = {0, 2, 3, 4, 5, 6, 13, 14};
    private final String[] tabs_service = {"全部", "代建确认", "待接单", "进行中", "待开票", "异常处理"};
    private final int[] orderType_service = {0, 2, 3, 4, 7, 13};
    private final String[] tabs_service2 = {"全部", "代建确认", "待接单", "进行中", "异常处理"};
    private final int[] orderType_service2 = {0, 2, 3, 4, 13};
    /**
     * Starts as the "pos" extra; initTabs overrides it when the "tab" extra matches a label.
     */
    private int cPos;
    private String tab;
    private boolean isRecord;

    /**
     * Skips the refresh on the resume that follows creation, so fragments are refreshed only when
     * the user comes back to this screen.
     */
    private boolean isFirst = true;

    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Each start overload sets a single extra, and initViews gives the others their defaults: pos
     * 0, tab null, isRecord false.
     */
    public static void start(Context context, int pos) {
        Intent intent = new Intent(context, ServiceOrderActivity.class);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    public static void start(Context context, String tab) {
        Intent intent = new Intent(context, ServiceOrderActivity.class);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    public static void start(Context context, boolean isRecord) {
        Intent intent = new Intent(context, ServiceOrderActivity.class);
        intent.putExtra("isRecord", isRecord);
        context.startActivity(intent);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        cPos = getIntent().getIntExtra("pos", 0);
        tab = getIntent().getStringExtra("tab");
        isRecord = getIntent().getBooleanExtra("isRecord", false);
        setActionBarBackgroundColor(Color.WHITE);
        setTitle(isRecord ? "记账式服务订单管理" : "服务订单管理");

        boolean isDaiLi = AOSUtils.isDaiLi();
        // The bottom bar is hidden for agent users and in record mode.
        llBottom.setVisibility(isDaiLi || isRecord ? View.GONE : View.VISIBLE);
        tvOrderManageChange.setVisibility(MyApplication.getInstance().getUserInfo().subUserType == 1 ? View.VISIBLE : View.GONE);
        // Agents see the proxy button unless taxesType is 3, and record mode always shows it,
        // relabelled by the next line.
        tvCreateOrderProxy.setVisibility((isDaiLi && MyApplication.getInstance().taxesType != 3) || isRecord ? View.VISIBLE : View.GONE);
        if (isRecord) tvCreateOrderProxy.setText("创建订单");

        initTabs();
    }

    @Override
    public void clickRightText(View view) {
        // Users with platformRole 1 go to SettlementServiceActivity, and everyone else goes to
        // SettlementActivity.
        if (MyApplication.getInstance().getUserInfo().platformRole == 1)
            IntentManager.getInstance().setIntentTo(this, SettlementServiceActivity.class, 0);
        else
            IntentManager.getInstance().setIntentTo(this, SettlementActivity.class, 0);
    }

    private void initTabs() {
        setUpColorBar();

        String[] finalTabs;
        int[] finalTypes;
        MyApplication app = MyApplication.getInstance();
        boolean isDaiLi = AOSUtils.isDaiLi();
        // Non-agents get all eight tabs. Agents with taxesType 3 and userType 1 get the five-tab
        // set, and other agents get six.
        finalTabs = isDaiLi ? app.taxesType == 3 && app.getUserInfo().userType == 1 ? tabs_service2 : tabs_service : tabs;
        finalTypes = isDaiLi ? app.taxesType == 3 && app.getUserInfo().userType == 1 ? orderType_service2 : orderType_service : orderTypes;
        // Record mode replaces any choice above with a single tab of type -1 and hides the tab
        // strip.
        if (isRecord) {
            finalTabs = new String[]{"记账"};
            finalTypes = new int[]{-1};
            tabRank.setVisibility(View.GONE);
        }

        for (int i = 0; i < finalTabs.length; i++) {
            ServiceOrderListFragment listFragment = ServiceOrderListFragment.newInstance(finalTypes[i], isRecord);
            fragments.add(listFragment);

            // The loop index is copied so the callback can capture it, letting each fragment
            // update the count badge at its own position. pageIndicatorAdapter is only assigned
            // after this loop, so the callback must not fire before then.
            int finalI = i;
            listFragment.setOnDataListChanged(new CallBack<Integer>() {
                @Override
                public void onCallBack(Integer integer) {
                    pageIndicatorAdapter.setCount(finalI, integer);
                }
            });
            // If "tab" equals a label, for example the label at index 3, then cPos becomes 3 and
            // replaces the "pos" extra. With no match, cPos keeps the extra's value.
            if (!TextUtils.isEmpty(tab) && TextUtils.equals(tab, finalTabs[i])) {
                cPos = i;
            }
        }

        // A limit equal to the tab count keeps every fragment alive, so counts stay current and
        // the resume refresh reaches all of them.
        vpRank.setOffscreenPageLimit(finalTabs.length);
        IndicatorViewPager indicatorViewPager = new IndicatorViewPager(tabRank, vpRank);
        pageIndicatorAdapter = new CustomPageIndicatorAdapter(getSupportFragmentManager(), fragments, finalTabs);
        indicatorViewPager.setAdapter(pageIndicatorAdapter);
        // Runs after the adapter is attached so the page exists; ViewPager clamps an index that is
        // out of range.
        vpRank.setCurrentItem(cPos);

    }

    private void setUpColorBar() {
        // Selected tab text is darker and 18 in size against 14; the transition listener blends
        // the two while swiping.
        int selectColor = Color.parseColor("#333333");
        int unSelectColor = Color.parseColor("#666666");
        float selectSize = 18;
        float unSelectSize = 14;
        tabRank.setOnTransitionListener(new OnTransitionTextListener() {
            @Override
            public TextView getTextView(View tabItemView, int position) {
                return tabItemView.findViewById(R.id.tv_text);
            }
        }.setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));

        // The indicator under the selected tab is a fixed 15dp by 3dp drawable, whatever the tab's
        // size.
        ScrollBar scrollBar = new DrawableBar(this, R.drawable.shape_radius100_406cf5, ScrollBar.Gravity.BOTTOM) {
            @Override
            public int getHeight(int tabHeight) {
                return DisplayUtil.dip2px(ServiceOrderActivity.this, 3);
            }

            @Override
            public int getWidth(int tabWidth) {
                return DisplayUtil.dip2px(ServiceOrderActivity.this, 15);
            }
        };
        tabRank.setScrollBar(scrollBar);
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
    }

    @Override
    public int getResId() {
        return R.layout.activity_service_order;
    }

    @OnClick({R.id.tv_order_manage_change, R.id.tv_create_order_proxy, R.id.tv_batch_pay, R.id.tv_create_order})
    @Override
    public void onClick(View view) {
        // tv_batch_pay and tv_create_order have no bound fields, only click handling.
        switch (view.getId()) {
            case R.id.tv_order_manage_change:
                ServiceOrderChangeActivity.start(this, isRecord);
                break;
            case R.id.tv_create_order_proxy:
                // Record mode passes 6 instead of 5 as the second argument.
                if (isRecord)
                    OrderDetailActivity.start(this, 0, 6);
                else
                    OrderDetailActivity.start(this, 0, 5);
                break;
            case R.id.tv_batch_pay:
                BatchPayActivity.start(this, 1);
                break;
            case R.id.tv_create_order:
                OrderDetailActivity.start(this, 0, 3);
                break;
            default:
                break;
        }
    }
}
