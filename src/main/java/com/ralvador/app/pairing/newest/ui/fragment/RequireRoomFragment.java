/*
 * Shows a paged, searchable list whose item type depends on the platform role, with four filter
 * panels (order, product, area, filter) stacked in one ViewSwitcher. initViews builds a single
 * ServiceCentreRequest and hands it to the panels. Each panel callback or keyword change edits
 * that request and calls loadData, which goes back to page 1 and calls requestData.
 * Pull-to-refresh and load-more call requestData with the page the listener set. A ModeSwitchEvent
 * replaces the request, rebuilds the adapter and reloads, while a SearchEvent only writes into the
 * keyword box, whose watcher then reloads.
 */
package com.ralvador.app.pairing.newest.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.entity.ServiceCentreRequest;
import com.ralvador.app.pairing.newest.event.ModeSwitchEvent;
import com.ralvador.app.pairing.newest.event.SearchEvent;
import com.ralvador.app.pairing.newest.manager.FilterDataManager;
import com.ralvador.app.pairing.newest.widget.AreaChooseView;
import com.ralvador.app.pairing.newest.widget.FilterView;
import com.ralvador.app.pairing.newest.widget.OrderTypeView;
import com.ralvador.app.pairing.newest.widget.ServiceProductView;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AreaInfo;
import com.ralvador.app.pairing.old.bean.ChildrenInfo;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.RequireInterestInfo;
import com.ralvador.app.pairing.old.bean.ServerInterestInfo;
import com.ralvador.app.pairing.old.fragment.adapter.RequireInterestAdapter;
import com.ralvador.app.pairing.old.fragment.adapter.ServerInterestAdapter;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.Callback;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;
import com.garleria.library.SwitcherHelper;
import com.garleria.library.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RequireRoomFragment extends BaseFragment {

    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    @BindView(R.id.et_keywords)
    EditText etKeywords;
    @BindView(R.id.ll_order)
    LinearLayout llOrder;
    @BindView(R.id.ll_product)
    LinearLayout llProduct;
    @BindView(R.id.ll_area)
    LinearLayout llArea;
    @BindView(R.id.ll_filter)
    LinearLayout llFilter;
    @BindView(R.id.view_switcher)
    ViewSwitcher viewSwitcher;
    @BindView(R.id.tv_order)
    TextView tvOrder;
    @BindView(R.id.tv_area)
    TextView tvArea;

    /**
     * Replaced by changeChannel on every mode switch, so its item type is left open; requestData
     * hands whichever adapter is current to HttpObserver.
     */
    private BaseQuickAdapter<?, BaseViewHolder> baseQuickAdapter;
    /**
     * One-based page number sent with each request; loadData and onRefresh set it to 1, and
     * onLoadMore increments it before requesting.
     */
    private int page = 1;

    private SwitcherHelper switcherHelper;
    private List<AreaInfo> areaInfos;
    /**
     * Shared filter state: the panels mutate it, while the FilterView callback and modeSwitchEvent
     * replace it, and each replacement must be handed to orderTypeView again.
     */
    private ServiceCentreRequest request;

    private FilterView filterView;

    private OrderTypeView orderTypeView;

    public RequireRoomFragment() {
    }

    public static RequireRoomFragment newInstance() {
        RequireRoomFragment requireRoomFragment = new RequireRoomFragment();
        Bundle bundle = new Bundle();
        requireRoomFragment.setArguments(bundle);
        return requireRoomFragment;
    }

    @Override
    protected void initViews() {
        showStatusBar();
        // The cast assumes the host activity is a BaseActivity and throws ClassCastException
        // otherwise.
        FilterDataManager.getInstance().bind((BaseActivity) getActivity());
        // Created before initSwitchChildView, because orderTypeView.setRequest and the panel
        // callbacks read it.
        request = new ServiceCentreRequest();
        // Must be set before initSwitchChildView, which adds the panels through it.
        switcherHelper = viewSwitcher.getSwitcherHelper();
        initSwitchChildView();

        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 but passes false, unlike loadData, which
                // passes true.
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                requestData(false);
            }

            @Override
            protected void onReRequest() {
                loadData();
            }
        });
        etKeywords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including setText from searchEvent, so each character typed
                // triggers a fresh page-1 load.
                request.setKeyWords(s.toString());
                loadData();
            }
        });

        // Installs the adapter before any data is requested.
        changeChannel();
    }

    /**
     * The order of addView fixes the panel indexes 0 to 3 that onClick passes to showAt, so
     * reordering here requires changing onClick to match.
     */
    private void initSwitchChildView() {
        orderTypeView = new OrderTypeView(getContext());
        orderTypeView.setRequest(request);
        orderTypeView.setOnChangeRunnable(new Callback<String>() {
            @Override
            public void callback(String key) {
                tvOrder.setText(key);
                loadData();
                // The order tab is still selected from the tap that opened the panel, so
                // resetSelect deselects it and hides the switcher, closing the panel after a
                // choice.
                resetSelect(llOrder);
            }
        });
        switcherHelper.addView(orderTypeView);

        final ServiceProductView serviceProductView = new ServiceProductView(getContext());
        serviceProductView.setCallback(new Callback<List<ChildrenInfo>>() {
            @Override
            public void callback(List<ChildrenInfo> childrenInfos) {
                // Flattens the chosen leaf ids under every returned top-level node into one list
                // that replaces the previous service item ids.
                List<Integer> list = new ArrayList<>();
                for (ChildrenInfo childrenInfo : childrenInfos) {
                    list.addAll(getChildIds(childrenInfo));
                }
                request.setServiceItemIds(list);
                loadData();
                resetSelect(llProduct);
            }
        });
        // The service type list loads asynchronously, and the panel is filled only when the
        // runnable fires.
        AOSUtils.getServiceTypeList((BaseActivity) getActivity(), new Runnable() {
            @Override
            public void run() {
                serviceProductView.setData(false);
            }
        });
        switcherHelper.addView(serviceProductView);

        final AreaChooseView areaChooseView = new AreaChooseView(getContext());
        areaChooseView.setCallback(new Callback<String>() {
            @Override
            public void callback(String data) {
                // "id,name"
                String[] split = data.split(",");

                // For data "12,North", areaId becomes 12 and the label becomes "North"; a first
                // part that is not an integer throws NumberFormatException, and a string with no
                // comma throws ArrayIndexOutOfBoundsException.
                request.setAreaId(Integer.parseInt(split[0]));
                tvArea.setText(split[1]);

                loadData();
                resetSelect(llArea);
            }
        });
        // Runs the runnable at once if areas are already cached, otherwise after the network fetch
        // succeeds.
        getArea(new Runnable() {
            @Override
            public void run() {
                areaChooseView.setAreas(areaInfos);
            }
        });
        switcherHelper.addView(areaChooseView);

        filterView = new FilterView(getContext());
        filterView.setCallback(new Callback<ServiceCentreRequest>() {
            @Override
            public void callback(ServiceCentreRequest request) {
                // Adopts the request object FilterView returns and re-points orderTypeView at it,
                // so later order changes edit the same object that requestData sends.
                RequireRoomFragment.this.request = request;
                orderTypeView.setRequest(request);
                loadData();
                resetSelect(llFilter);
            }
        });
        switcherHelper.addView(filterView);
    }

    @Override
    protected void loadData() {
        // Every filter change lands here, so the list always restarts from the first page with the
        // refresh flag set.
        page = 1;
        requestData(true);
    }

    private void changeChannel() {
        // Header views are cleared from the outgoing adapter before it is replaced.
        if (baseQuickAdapter != null) {
            baseQuickAdapter.removeAllHeaderView();
        }

        // Role 1 selects the requirement adapter and its search hint; any other role selects the
        // service-provider adapter.
        final boolean isProxy = MyApplication.getInstance().getPlatformRole() == 1;
        etKeywords.setHint(isProxy ? "搜产品/药械上市许可持有人" : "搜服务商");

        baseQuickAdapter = isProxy ? new RequireInterestAdapter(R.layout.item_require_interest) : new ServerInterestAdapter(R.layout.item_server_interest);
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // isProxy is captured when the adapter is built, so the cast always matches the
                // adapter this listener belongs to.
                if (isProxy) {
                    RequireInterestInfo info = (RequireInterestInfo) adapter.getItem(position);
                    IntentManager.getInstance().setIntentTo(getContext(), RequireListDetailActivity.class, info.requirementId);
                } else {
                    ServerInterestInfo serverInterestInfo = (ServerInterestInfo) adapter.getItem(position);
                    IntentManager.getInstance().setIntentTo(getContext(), ServerDetailActivity.class, serverInterestInfo.serviceId);
                }
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
    }

    private void requestData(boolean isRefresh) {
        // Page number and a fixed page size of 20 are written into the shared request just before
        // each call.
        request.setPageNum(page);
        request.setNumPerPage(20);
        // The endpoint is chosen by AOSUtils.isDaiLi(); in both branches the observer pulls the
        // records out of ListRoot and passes them, with the current page and flag, to rvList and
        // the adapter.
        if (AOSUtils.isDaiLi()) {
            RetrofitManager.getInstance().create(HttpService.class)
                    .getRequireList(request)
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<ListRoot<RequireInterestInfo>>(isRefresh, page, rvList, baseQuickAdapter) {
                        @Override
                        public List getList(Root<ListRoot<RequireInterestInfo>> response) throws Exception {
                            return response.getData().getRecords();
                        }
                    });
        } else {
            RetrofitManager.getInstance().create(HttpService.class)
                    .getServicesList(request)
                    .compose(new HttpTransformer<>(this))
                    .subscribe(new HttpObserver<ListRoot<ServerInterestInfo>>(isRefresh, page, rvList, baseQuickAdapter) {
                        @Override
                        public List getList(Root<ListRoot<ServerInterestInfo>> response) throws Exception {
                            return response.getData().getRecords();
                        }
                    });
        }
    }

    private void getArea(Runnable runnable) {
        // A non-empty cached list skips the network call but still runs the runnable; a null or
        // empty list triggers a fetch.
        if (areaInfos != null && !areaInfos.isEmpty()) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        RetrofitManager.getInstance().create(HttpService.class)
                .getArea()
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<List<AreaInfo>>(this) {
                    @Override
                    public void onSuccess(Root<List<AreaInfo>> response) {
                        areaInfos = response.getData();
                        // Also stores the fetched list on the application object, where other code
                        // can read it.
                        MyApplication.getInstance().areaInfoList = areaInfos;
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
    }

    @Override
    protected boolean isRegisterEventBus() {
        // Registration is needed for the two @Subscribe methods below to receive events.
        return true;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_require_room;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modeSwitchEvent(ModeSwitchEvent event) {
        // A fresh request drops the keyword, area, product and order values held by the old one.
        request = new ServiceCentreRequest();
        orderTypeView.setRequest(request);
        changeChannel();
        loadData();
        filterView.reset();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchEvent(SearchEvent event){
        // Setting the text fires afterTextChanged, which stores the keyword and reloads; this
        // method does not load anything itself.
        etKeywords.setText(event.getKeyword());
    }

    @OnClick({R.id.ll_order, R.id.ll_product, R.id.ll_area, R.id.ll_filter, R.id.view_switcher})
    @Override
    public void onClick(View v) {
        // Shown first for every tab; the view_switcher case then hides it again.
        viewSwitcher.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.ll_order:
                switcherHelper.showAt(0);
                break;
            case R.id.ll_product:
                switcherHelper.showAt(1);
                break;
            case R.id.ll_area:
                switcherHelper.showAt(2);
                break;
            case R.id.ll_filter:
                // FilterView receives the current request before it is shown, so it can reflect
                // the active filters.
                filterView.show(request);
                switcherHelper.showAt(3);
                break;
            case R.id.view_switcher:
                viewSwitcher.setVisibility(View.GONE);
                break;
        }
        // A tab that was already selected is deselected and the switcher closes, otherwise that
        // tab becomes the only selected one; a tap on the switcher matches no tab, so all four are
        // deselected.
        resetSelect(v);
    }

    /**
     * Collects ids only from chosen leaves, so a parent's own isChoose is ignored; for a parent
     * with children A (chosen, id 3) and B (not chosen), the result is [3].
     */
    private List<Integer> getChildIds(ChildrenInfo childrenInfo) {
        List<Integer> ids = new ArrayList<>();
        if (childrenInfo.getChildren() == null || childrenInfo.getChildren().isEmpty()) {
            if (childrenInfo.isChoose) {
                ids.add(childrenInfo.getId());
            }
        } else {
            for (ChildrenInfo children : childrenInfo.getChildren()) {
                ids.addAll(getChildIds(children));
            }
        }
        return ids;
    }

    // Clicking an already selected tab closes the switcher and clears the selection
    private void resetSelect(View view) {
        if (view == llOrder && llOrder.isSelected()) {
            view = null;
            viewSwitcher.setVisibility(View.GONE);
        } else if (view == llProduct && llProduct.isSelected()) {
            view = null;
            viewSwitcher.setVisibility(View.GONE);
        } else if (view == llArea && llArea.isSelected()) {
            view = null;
            viewSwitcher.setVisibility(View.GONE);
        } else if (view == llFilter && llFilter.isSelected()) {
            view = null;
            viewSwitcher.setVisibility(View.GONE);
        }
        // At this point view is the newly selected tab, null, or a non-tab view, and each tab is
        // selected only when it equals view.
        llOrder.setSelected(view == llOrder);
        llProduct.setSelected(view == llProduct);
        llArea.setSelected(view == llArea);
        llFilter.setSelected(view == llFilter);
    }
}
