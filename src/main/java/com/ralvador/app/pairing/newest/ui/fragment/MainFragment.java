/*
 * Home tab showing a paged, pull-to-refresh list of recommendations below a header view, with a
 * search bar that fades in as the list scrolls. The platform role from MyApplication picks the
 * item type: role 1 shows requirements, any other role shows service providers. loadData runs on
 * start, on ModeSwitchEvent and on reload requests. It rebuilds the adapter through changeChannel,
 * resets the scroll state and requests page 1, while refresh and load-more change page before
 * calling requestData. mScrollY, built from scroll deltas, drives setUpHeader, which styles the
 * search bar and switches the status-bar mode.
 */
package com.ralvador.app.pairing.newest.ui.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.PlatformNoticeEntity;
import com.ralvador.app.pairing.newest.event.ModeSwitchEvent;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.SearchServiceActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.fragment.adapter.RequireInterestAdapter;
import com.ralvador.app.pairing.old.fragment.adapter.ServerInterestAdapter;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.view.MainHeaderView;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {

    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    @BindView(R.id.child_status_bar)
    View childStatusBar;
    @BindView(R.id.ll_search)
    LinearLayout llSearch;
    @BindView(R.id.ll_header_bg)
    LinearLayoutCompat llHeaderBg;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.iv_search)
    ImageView iv_search;

    /**
     * One header instance is reused across adapter swaps; changeChannel detaches it from the old
     * adapter before adding it to the new one.
     */
    private MainHeaderView mainHeaderView;
    /**
     * Running sum of vertical scroll deltas since the last loadData, taken as the list's scroll
     * position.
     */
    private int mScrollY;
    /**
     * True while the dark status-bar mode is applied, so the mode is switched only when the
     * threshold is crossed, not on every scroll event.
     */
    private boolean isDarkModel;
    /**
     * Raw type because it holds either a RequireInterestAdapter or a ServerInterestAdapter,
     * depending on the role.
     */
    private BaseQuickAdapter baseQuickAdapter;
    /**
     * 1-based page sent with each request, at 20 items per page.
     */
    private int page = 1;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The spacer takes the status-bar height so the header content sits below the bar;
            // before KitKat the spacer is removed from layout.
            childStatusBar.getLayoutParams().height = DisplayUtil.getBarHeight(getContext());
            childStatusBar.requestLayout();
        } else {
            childStatusBar.setVisibility(View.GONE);
        }
        mainHeaderView = new MainHeaderView(getContext());
        // The cast requires the host activity to be a BaseActivity.
        mainHeaderView.setUpViews((BaseActivity) getActivity());
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at the first page. Only loadData passes true for isRefresh.
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request, so the request asks for the next page.
                page++;
                requestData(false);
            }

            @Override
            protected void onReRequest() {
                // A re-request does a full reload, including rebuilding the adapter.
                loadData();
            }
        });
        rvList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is positive when scrolling down and negative when scrolling up, so the sum
                // tracks the current offset from the top.
                mScrollY += dy;
                setUpHeader();
            }
        });
    }

    private void setUpHeader() {
        // The fade runs over three header heights. For a 200 px header, 600 px of scroll fades it
        // in; at 300 px the fraction is 0.5, so alpha is 0.5.
        int height = llHeaderBg.getHeight() * 3;
        // Multiplying by 1f forces float division. loadData calls this only once the header has a
        // height.
        float fraction = mScrollY / (height * 1f);
        llHeaderBg.setAlpha(fraction > 1 ? 1 : fraction);
        // Past the fade distance (fraction > 1) the bar switches to the light background, grey
        // text and black icon; before that it uses the translucent background, white text and
        // white icon.
        llSearch.setBackgroundResource(fraction > 1 ? R.drawable.shape_radius100_f5f7fb : R.drawable.shape_radius100_black_a10);
        tvSearch.setTextColor(fraction > 1 ? Color.parseColor("#999999") : Color.WHITE);
        iv_search.setImageResource(fraction > 1 ? R.drawable.icon_search_black : R.drawable.icon_search_white);

        // 切换状态栏
        if (fraction > 1 && !isDarkModel) {
            isDarkModel = true;
            setStatusBarDarkMode();
        } else if (fraction <= 1 && isDarkModel) {
            isDarkModel = false;
            restoreStatusBarMode();
        }
    }

    @Override
    public int getResId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void loadData() {
        // The adapter is rebuilt first so the request below fills the adapter that matches the
        // current role.
        changeChannel();
        // The new adapter starts at the top, so the header goes back to its unscrolled state.
        mScrollY = 0;
        // The header has zero height before its first layout, and that would make setUpHeader
        // divide by zero.
        if (llHeaderBg.getHeight() > 0) {
            setUpHeader();
        }
        page = 1;
        requestData(true);
        // Refreshes the header view on every reload.
        mainHeaderView.refreshViews();
    }

    /**
     * Rebuilds the list adapter and search hint for the current role and attaches the shared
     * header view.
     */
    private void changeChannel() {
        if (this.baseQuickAdapter != null) {
            // Detaches the shared header from the old adapter so it has no parent when it is added
            // to the new one.
            this.baseQuickAdapter.removeAllHeaderView();
        }
        // Role 1 selects requirement items and the product search hint; any other value selects
        // service-provider items.
        boolean isProxy = MyApplication.getInstance().getPlatformRole() == 1;
        tvSearch.setText(isProxy ? "搜产品/药械上市许可持有人" : "搜服务商");
        this.baseQuickAdapter = isProxy ? new RequireInterestAdapter(R.layout.item_require_interest) : new ServerInterestAdapter(R.layout.item_server_interest);
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // isProxy is fixed when the adapter is built, and any role change rebuilds the
                // adapter, so the cast matches the adapter's item type.
                if (isProxy) {
                    RequireInterestInfo item = (RequireInterestInfo) baseQuickAdapter.getItem(i);
                    IntentManager.getInstance().setIntentTo(getContext(), RequireListDetailActivity.class, item.requirementId);
                } else {
                    ServerInterestInfo item = (ServerInterestInfo) baseQuickAdapter.getItem(i);
                    IntentManager.getInstance().setIntentTo(getContext(), ServerDetailActivity.class, item.serviceId);
                }
            }
        });
        // The adapter is set before the header is added, so the header goes into the adapter now
        // shown.
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        baseQuickAdapter.addHeaderView(mainHeaderView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modeSwitchEvent(ModeSwitchEvent modeSwitchEvent) {
        loadData();
    }


    /**
     * Checks the role the same way changeChannel does: role 1 calls recommendRequire, any other
     * role calls recommendSever, 20 per page. HttpObserver gets the refresh flag, page, list view
     * and adapter, and getList pulls the records out of the response.
     */
    private void requestData(boolean isRefresh) {
        if (MyApplication.getInstance().getPlatformRole() != 1) {
            RetrofitManager.getInstance()
                    .create(HttpService.class)
                    .recommendSever(page, 20)
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<ListRoot<ServerInterestInfo>>(isRefresh, page, rvList, baseQuickAdapter) {
                        @Override
                        public List getList(Root<ListRoot<ServerInterestInfo>> model) throws Exception {
                            return model.getData().getRecords();
                        }
                    });
        } else {
            RetrofitManager.getInstance()
                    .create(HttpService.class)
                    .recommendRequire(page, 20)
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<ListRoot<RequireInterestInfo>>(isRefresh, page, rvList, baseQuickAdapter) {
                        @Override
                        public List getList(Root<ListRoot<RequireInterestInfo>> model) throws Exception {
                            return model.getData().getRecords();
                        }
                    });
        }
    }

    @OnClick(R.id.cl_search_container)
    public void onClick() {
        IntentManager.getInstance().setIntentTo(getContext(), SearchServiceActivity.class, 1, 300);
    }

    public void setNotices(List<PlatformNoticeEntity> notices) {
        // Forwards notices to the header, so call this only after initViews has created
        // mainHeaderView.
        mainHeaderView.setNotices(notices);
    }

}
