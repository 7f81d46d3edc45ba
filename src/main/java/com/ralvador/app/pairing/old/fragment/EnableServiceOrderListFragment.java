/*
 * Lists service orders of one orderType, read from the fragment's arguments, in a swipe list that
 * loads 20 orders per request through getEmpowerOrderList. HttpObserver is given the page, list
 * view and adapter to apply each response, and getList extracts the records and advances the page
 * counter. initViews wires the adapter and the refresh and load-more listeners, and loadData
 * fetches the first page with a loading indicator. notifyDataChanged refetches everything loaded
 * so far in a single request, triggered by order status events or by onRefreshed.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.EnableServiceOrderDetailsActivity;
import com.ralvador.app.pairing.old.bean.EnableServiceOrderInfo;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.delegate.ServiceOrderDelegate;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.event.OnRefreshData;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.http.fragment.BaseFragment;
import com.garleria.base.manager.CallBack;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnableServiceOrderListFragment extends BaseFragment implements OnRefreshData {

    /**
     * Last page loaded at the normal size of 20; it only changes inside getList and only for
     * 20-item requests.
     */
    private int page = 1;
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    private BaseQuickAdapter<EnableServiceOrderInfo, BaseViewHolder> baseQuickAdapter;
    private int orderType;
    private ServiceOrderDelegate serviceOrderDelegate;
    /**
     * Optional listener that receives the server's total order count, and only for order types 1
     * and 2.
     */
    private CallBack<Integer> onDataListChanged;

    public void setOnDataListChanged(CallBack<Integer> onDataListChanged) {
        this.onDataListChanged = onDataListChanged;
    }

    public static EnableServiceOrderListFragment newInstance(int orderType) {
        EnableServiceOrderListFragment fragment = new EnableServiceOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("orderType", orderType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        serviceOrderDelegate = new ServiceOrderDelegate();
        if (getArguments() != null) {
            // If no arguments are present, orderType keeps its default of 0.
            orderType = getArguments().getInt("orderType");
        }
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        (baseQuickAdapter = new BaseQuickAdapter<EnableServiceOrderInfo, BaseViewHolder>(R.layout.layout_enable_order_list) {

            @Override
            protected void convert(BaseViewHolder helper, final EnableServiceOrderInfo item) {
                helper.setText(R.id.tv_order_num, item.getOrderNo());
                helper.setText(R.id.tv_title, item.getProjectName());
                helper.setText(R.id.tv_price, Html.fromHtml(StringUtils.convertDecimalStrings(item.getOrderAmount())));
                helper.setText(R.id.tv_service, item.getServiceName());
                helper.setText(R.id.tv_time, StringUtils.formatDate1(item.getOrderDate()));
                // The delegate styles the status view first, and the status text is then set from
                // the order's status name.
                serviceOrderDelegate.setEnableServiceOrderStatus(item.getOrderStatus(), helper.getView(R.id.tv_order_Status));
                helper.setText(R.id.tv_order_Status, item.getOrderStatusName());
                serviceOrderDelegate.setEnableServicePayStatus(item.getPaymentStatus(), helper.getView(R.id.tv_pay_Status));
                serviceOrderDelegate.setUpEnableServiceOrderButton(helper.getView(R.id.ll_container),
                        item, false);
            }
        }).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Reads the clicked order from the adapter by position and opens its details by
                // order id.
                EnableServiceOrderInfo item = baseQuickAdapter.getItem(position);
                EnableServiceOrderDetailsActivity.start(getContext(), item.getOrderId());
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(page, 20, false);
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for page + 1 without touching page, so a failed request does not
                // skip a page; the counter advances only when getList runs.
                requestData(page + 1, 20, false);
            }

            @Override
            protected void onReRequest() {
                loadData();
            }
        });

    }

    @Override
    protected void loadData() {
        page = 1;
        requestData(page, 20, true);
    }

    private void requestData(int page, int pageSize, boolean showLoading) {
        RetrofitManager.getInstance().create(HttpService.class)
                .getEmpowerOrderList(orderType, 0, page, pageSize)
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<EnableServiceOrderInfo>>(showLoading, page, rvList, baseQuickAdapter) {

                    @Override
                    public List getList(Root<ListRoot<EnableServiceOrderInfo>> response) throws Exception {
                        // Only types 1 and 2 report the total, and only when a listener has been
                        // set.
                        if (orderType == 1 || orderType == 2) {
                            if (onDataListChanged != null) {
                                onDataListChanged.onCallBack(response.getData().getTotal());
                            }
                        }
                        List records = response.getData().getRecords();
                        // Requests of another size leave page alone. For example, after three
                        // pages notifyDataChanged requests page 1 with size 60, and page stays 3,
                        // so the next load-more still asks for page 4.
                        if (pageSize == 20) EnableServiceOrderListFragment.this.page = page;
                        return records;
                    }
                });
    }

    @Override
    public int getResId() {
        return R.layout.fragment_enable_service_order_list;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    public void notifyDataChanged() {
        // Covers every row loaded so far in one request: with page 2 this asks for page 1 with 40
        // items.
        requestData(1, page * 20, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(OnOrderStatusChangedEvent event) {
        notifyDataChanged();
    }

    @Override
    public void onRefreshed() {
        notifyDataChanged();
    }
}
