/*
 * Shows a paged list of platform service orders for one order status, with swipe refresh,
 * load-more, and a tap on a row that opens that order's detail screen. newInstance stores the
 * status in the arguments and initViews reads it back, builds the row adapter and connects the
 * swipe listener to requestData. requestData asks HttpService.getProxyList for one page and passes
 * the records to HttpObserver together with the list view and adapter. Order-status events and
 * OnRefreshData callbacks both go to notifyDataChanged, which reloads every page loaded so far in
 * one request.
 */
package com.ralvador.app.pairing.old.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.PlatformServiceOrderDetailsActivity;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.PlatformServiceInfo;
import com.ralvador.app.pairing.old.delegate.PlatformOrderDelegate;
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

public class ProxyFragment extends BaseFragment implements OnRefreshData {

    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    /**
     * 1-based number of the last page loaded. notifyDataChanged uses it to size its reload.
     */
    private int page = 1;
    private BaseQuickAdapter<PlatformServiceInfo, BaseViewHolder> baseQuickAdapter;
    /**
     * Fills each row's order status, pay status and action buttons; it is created at the start of
     * initViews, before the adapter can bind any row.
     */
    private PlatformOrderDelegate platformOrderDelegate;
    /**
     * Status filter sent with every list request; the value 0 also turns on total-count reporting
     * to onDataListChanged.
     */
    private int orderStatus;
    /**
     * Optional listener that gets the server's total count on each response while orderStatus is
     * 0; when it is null, nothing is reported.
     */
    private CallBack<Integer> onDataListChanged;

    /**
     * The status goes into the arguments bundle so initViews can read it back; a fragment created
     * without arguments keeps orderStatus at 0.
     */
    public static ProxyFragment newInstance(int orderStatus) {
        ProxyFragment instance = new ProxyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("orderStatus", orderStatus);
        instance.setArguments(bundle);
        return instance;
    }

    public void setOnDataListChanged(CallBack<Integer> onDataListChanged) {
        this.onDataListChanged = onDataListChanged;
    }

    @Override
    protected void initViews() {
        platformOrderDelegate =new PlatformOrderDelegate(true);
        if (getArguments() != null) {
            orderStatus = getArguments().getInt("orderStatus");
        }
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(getContext()));
        baseQuickAdapter = new BaseQuickAdapter<PlatformServiceInfo, BaseViewHolder>(R.layout.layout_enable_order_list) {

            @Override
            protected void convert(BaseViewHolder helper, PlatformServiceInfo item) {
                helper.setText(R.id.tv_order_num, item.getOrderNo());
                helper.setText(R.id.tv_title, item.getProjectName());
                // The fee string built by StringUtils is parsed as HTML, so any markup it holds is
                // rendered instead of shown as text.
                helper.setText(R.id.tv_price, Html.fromHtml(StringUtils.convertDecimalStrings(Long.valueOf(item.getServiceFee()))));
                helper.setText(R.id.tv_service, item.getServiceName());
                helper.setText(R.id.tv_time, StringUtils.formatDate1(item.getGmtCreate()));
                // The provider label is fixed text and is the same for every row.
                helper.setText(R.id.tv_service_name, "服务提供方");
                platformOrderDelegate.setPlatformOrderStatus(item.getOrderStatus(), helper.getView(R.id.tv_order_Status));
                platformOrderDelegate.setPlatformPayStatus(item.getPaymentStatus(), helper.getView(R.id.tv_pay_Status));
                platformOrderDelegate.setUpPlatformOrderButton(helper.getView(R.id.ll_container), item, false);


            }
        };
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Opens the detail screen using only the tapped order's id.
                final PlatformServiceInfo item = baseQuickAdapter.getItem(position);
                PlatformServiceOrderDetailsActivity.start(getContext(), item.getOrderId(), true);
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh starts again at page 1 with the normal size of 20, so getList stores
                // page 1 once the response arrives.
                page = 1;
                requestData(page, 20, false);
            }

            @Override
            public void onLoadMore() {
                // page is advanced once the response arrives.
                requestData(page + 1, 20, false);
            }

            @Override
            protected void onReRequest() {
                // Re-request goes through loadData, which shows the progress indicator; swipe
                // refresh and load-more do not.
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        // Initial load: page 1, 20 rows, with the progress indicator shown.
        page = 1;
        requestData(page, 20, true);
    }

    private void requestData(int page, int pageSize, boolean showProgress) {
        // The page parameter hides the page field, so the field is only changed through
        // ProxyFragment.this inside getList, after a response has arrived.
        RetrofitManager.getInstance().create(HttpService.class)
                .getProxyList(orderStatus, page, pageSize)
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<PlatformServiceInfo>>(showProgress, page, rvList, baseQuickAdapter) {

                    @Override
                    public List getList(Root<ListRoot<PlatformServiceInfo>> listRoot) throws Exception {
                        // The total is reported only for status 0, and only when a listener has
                        // been set.
                        if (orderStatus == 0 && onDataListChanged != null) {
                            onDataListChanged.onCallBack(listRoot.getData().getTotal());
                        }
                        List records = listRoot.getData().getRecords();
                        // Only normal 20-row requests move the page counter. For example, with
                        // page 3 loaded, notifyDataChanged asks for page 1 with 60 rows; 60 is not
                        // 20, so page stays 3 and the next load-more asks for page 4.
                        if (pageSize == 20) ProxyFragment.this.page = page;
                        return records;
                    }
                });
    }


    // Reloads every page loaded so far in a single request.
    public void notifyDataChanged() {
        requestData(1, page * 20, true);
    }

    /**
     * Runs on the main thread whenever an order status change is posted, and reloads every page
     * shown so far.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(OnOrderStatusChangedEvent bean) {
        notifyDataChanged();
    }


    @Override
    public void onRefreshed() {
        notifyDataChanged();
    }

    @Override
    public int getResId() {
        return R.layout.fragment_platform_service_list;
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }
}
