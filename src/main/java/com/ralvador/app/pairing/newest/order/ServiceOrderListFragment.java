/*
 * Shows a paged list of service orders in a swipe-refresh list, with an optional search box and
 * optional checkbox selection. Loading has two modes. While request is null, requestData queries
 * by orderType and keyword using the page field. Once reloadByRequest stores a
 * ServiceOrderListRequest, pull-to-refresh, load-more and reloadData query with that request and
 * its own page number. Several paths reload the list: search text changes, EventBus order-status
 * events, onRefreshed, and successful operations reported by OrderDelegate. Selection changes go
 * to onCheckChangedCallback, and totals for some order types go to onDataListChanged.
 */
package com.ralvador.app.pairing.newest.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.androidquery.AQuery;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.newest.ui.OnAdapterCoverBack;
import com.ralvador.app.pairing.newest.ui.OrderListAdapter;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.request.ServiceOrderListRequest;
import com.ralvador.app.pairing.old.delegate.OrderDelegate;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.event.OnRefreshData;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.manager.CallBack;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceOrderListFragment extends BaseFragment implements OnRefreshData {

    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;

    @BindView(R.id.et_search)
    EditText etSearch;

    @BindView(R.id.la_search)
    RelativeLayout laSearch;

    /**
     * Read from the fragment arguments in initViews; it selects the server query and decides which
     * types report totals in getList.
     */
    private int orderType;
    private boolean isChoose = false;
    private String keyword = "";
    /**
     * The page used in orderType mode only; request mode keeps its page number inside the request
     * object.
     */
    private int page = 1;
    private OrderListAdapter baseQuickAdapter;
    private CallBack<List<OrderEntity>> onCheckChangedCallback;
    private CallBack<Integer> onDataListChanged;
    /**
     * In choose mode, true makes the checkboxes behave as single selection.
     */
    private boolean isOnlyOne;
    private boolean isShowSearch;
    private boolean isRecord;
    private OnAdapterCoverBack<OrderEntity> orderEntityOnAdapterCoverBack;

    /**
     * Stays null until reloadByRequest is called, and after that refresh and load-more use it
     * instead of orderType and keyword.
     */
    private ServiceOrderListRequest request;
    private OrderDelegate orderDelegate;

    /**
     * Leaves isChoose, isOnlyOne and isShowSearch unset, so initViews reads false, false and the
     * default true for them.
     */
    public static ServiceOrderListFragment newInstance(int orderType, boolean isRecord) {
        ServiceOrderListFragment fragment = new ServiceOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("orderType", orderType);
        bundle.putBoolean("isRecord", isRecord);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ServiceOrderListFragment newInstance(int orderType, boolean isChoose, boolean isOnlyOne, boolean isShowSearch, boolean isRecord) {
        ServiceOrderListFragment fragment = new ServiceOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("orderType", orderType);
        bundle.putBoolean("isRecord", isRecord);
        bundle.putBoolean("isChoose", isChoose);
        bundle.putBoolean("isOnlyOne", isOnlyOne);
        bundle.putBoolean("isShowSearch", isShowSearch);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnCheckChangedCallback(CallBack<List<OrderEntity>> onCheckChangedCallback) {
        this.onCheckChangedCallback = onCheckChangedCallback;
    }

    public void setOnDataListChanged(CallBack<Integer> onDataListChanged) {
        this.onDataListChanged = onDataListChanged;
    }


    /**
     * Calls the adapter directly, and the adapter is only created in initViews, so this must run
     * after the views are set up; the stored field is also passed to the adapter when initViews
     * builds it.
     */
    public void setOrderEntityOnAdapterCoverBack(OnAdapterCoverBack<OrderEntity> orderEntityOnAdapterCoverBack) {
        this.orderEntityOnAdapterCoverBack = orderEntityOnAdapterCoverBack;
        baseQuickAdapter.setOrderEntityOnAdapterCoverBack(orderEntityOnAdapterCoverBack);
    }

    @Override
    protected void initViews() {
        AQuery aq = new AQuery(getContext());
        // The delegate's success callback reloads every loaded page through notifyDataChanged.
        orderDelegate = new OrderDelegate();
        orderDelegate.aq = aq;
        orderDelegate.setOnOperateSuccessCallBack(new CallBack<Integer>() {
            @Override
            public void onCallBack(Integer integer) {
                notifyDataChanged();
            }
        });
        // Without arguments every flag keeps its field default, which leaves isShowSearch false
        // and hides the search bar, unlike the default of true used when arguments exist.
        if (getArguments() != null) {
            orderType = getArguments().getInt("orderType");
            isChoose = getArguments().getBoolean("isChoose");
            isOnlyOne = getArguments().getBoolean("isOnlyOne");
            isShowSearch = getArguments().getBoolean("isShowSearch", true);
            isRecord = getArguments().getBoolean("isRecord", false);
        }
        laSearch.setVisibility(isShowSearch ? View.VISIBLE : View.GONE);
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        baseQuickAdapter = new OrderListAdapter(orderDelegate, orderType, isChoose, isRecord);
        baseQuickAdapter.setOrderEntityOnAdapterCoverBack(orderEntityOnAdapterCoverBack);
        if (isChoose) {
            baseQuickAdapter.addChildClickViewIds(R.id.view_checkbox_cover);
            baseQuickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // The tapped row is toggled first, and the callback then receives the
                    // resulting selection.
                    OrderEntity orderEntity = baseQuickAdapter.getItem(position);
                    orderEntity.setCheck(!orderEntity.isCheck());
                    baseQuickAdapter.notifyItemChanged(position);
                    if (onCheckChangedCallback != null) {
                        List<OrderEntity> data = baseQuickAdapter.getData();
                        List<OrderEntity> orderEntityList = new ArrayList<>();
                        // Single selection: tapping B while A is checked checks B, sends [B] and
                        // unchecks A; tapping B again unchecks it and sends an empty list.
                        // Multiple selection sends every checked row in list order. Other rows are
                        // only unchecked when onCheckChangedCallback is set.
                        if (isOnlyOne && orderEntity.isCheck()) {
                            orderEntityList.add(orderEntity);
                        }
                        for (int i = 0; i < data.size(); i++) {
                            OrderEntity entity = data.get(i);
                            if (entity.isCheck()) {
                                if (isOnlyOne) {
                                    // 单选时只取消其他项的选中
                                    if (i != position) {
                                        entity.setCheck(false);
                                        baseQuickAdapter.notifyItemChanged(i);
                                    }
                                } else {
                                    orderEntityList.add(entity);
                                }
                            }
                        }
                        onCheckChangedCallback.onCallBack(orderEntityList);
                    }
                }
            });
        }
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                OrderEntity data = baseQuickAdapter.getItem(position);
                // Record lists always open the detail screen with mode 6; otherwise status 10
                // opens it with mode 2 and every other status uses the default start.
                if (isRecord) {
                    OrderDetailActivity.start(getContext(), data, 6);
                    return;
                }

                if (data.getOrderStatus() == 10) {
                    OrderDetailActivity.start(getContext(), data, 2);
                } else {
                    OrderDetailActivity.start(getContext(), data);
                }
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                // Request mode restarts at page 1 with the loading indicator; orderType mode
                // restarts without it.
                if (ServiceOrderListFragment.this.request != null) {
                    ServiceOrderListFragment.this.request.setPageNum(1);
                    requestDataByRequest(true);
                } else {
                    page = 1;
                    requestData(page, 20, false);
                }
            }

            @Override
            public void onLoadMore() {
                if (ServiceOrderListFragment.this.request != null) {
                    ServiceOrderListFragment.this.request.setPageNum(ServiceOrderListFragment.this.request.getPageNum() + 1);
                    requestDataByRequest(false);
                } else {
                    page++;
                    requestData(page, 20, false);
                }
            }

            // Re-requests through loadData, which uses the orderType query even when a request
            // object has been set.
            @Override
            protected void onReRequest() {
                loadData();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change reloads page 1 with the new keyword in orderType mode; the
                // keyword is not used by requests sent in request mode.
                keyword = s.toString();
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        // Resets the page counter before the request, so later load-more calls continue from page
        // 2.
        page = 1;
        requestData(page, 20, true);
    }

    @Override
    public int getResId() {
        return R.layout.fragment_service_order_list;
    }

    private void requestData(int page, int pageSize, boolean showLoading) {
        HttpService service = RetrofitManager.getInstance().create(HttpService.class);
        // Record lists ignore orderType and use the six-argument query with fixed values; other
        // lists query by orderType.
        Observable<Root<ListRoot<OrderEntity>>> listRootObservable = isRecord ? service.getServiceOrderList(0, keyword, 0, 2, page, pageSize) :
                service.getServiceOrderList(orderType, keyword, 0, page, pageSize);
        listRootObservable
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<OrderEntity>>(showLoading, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<OrderEntity>> data) throws Exception {
                        // 以下订单类型回传总数
                        if ((orderType == 3
                                || orderType == 5
                                || orderType == 6
                                || orderType == 7
                                || orderType == 13)
                                && onDataListChanged != null) {
                            // Only order types 3, 5, 6, 7 and 13 report the server total, and only
                            // when onDataListChanged is set.
                            onDataListChanged.onCallBack(data.getData().getTotal());
                        }
                        return data.getData().getRecords();
                    }
                });
    }

    /**
     * Reloads page 1 in whichever mode is active, showing the loading indicator.
     */
    public void reloadData() {
        if (request != null) {
            ServiceOrderListFragment.this.request.setPageNum(1);
            requestDataByRequest(true);
        } else {
            page = 1;
            requestData(page, 20, true);
        }
    }

    /**
     * Resets the caller's request to page 1 and keeps it, so this fragment switches to request
     * mode for all later refreshes and load-more calls.
     */
    public void reloadByRequest(ServiceOrderListRequest request) {
        request.setPageNum(1);
        this.request = request;
        requestDataByRequest(true);
    }

    /**
     * request must already be set, since its page number is read when building the observer.
     */
    public void requestDataByRequest(boolean showLoading) {
        RetrofitManager.getInstance().create(HttpService.class)
                .getServiceOrderList(request)
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<OrderEntity>>(showLoading, request.getPageNum(), rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<OrderEntity>> data) throws Exception {
                        return data.getData().getRecords();
                    }
                });
    }

    public int getOrderCount() {
        return baseQuickAdapter.getItemCount();
    }

    public List<OrderEntity> getAllOrder() {
        return baseQuickAdapter.getData();
    }

    /**
     * Fetches everything loaded so far as one page: after three pages (page 3) it asks for page 1
     * with 60 rows, so positions stay the same after an order changes.
     */
    public void notifyDataChanged() {
        requestData(1, page * 20, true);
    }

    /**
     * Runs on the main thread for every order-status event, reloading the loaded pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(OnOrderStatusChangedEvent event) {
        notifyDataChanged();
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void onRefreshed() {
        notifyDataChanged();
    }

    /**
     * Changes every row's check state and redraws the list without calling onCheckChangedCallback.
     */
    public void checkAll(boolean isCheck) {
        List<OrderEntity> data = baseQuickAdapter.getData();
        for (OrderEntity orderEntity : data) {
            orderEntity.setCheck(isCheck);
        }
        baseQuickAdapter.notifyDataSetChanged();
    }
}
