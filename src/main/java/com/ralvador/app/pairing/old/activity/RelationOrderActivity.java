/*
 * Lists the orders linked either to a flow or to one order, with a count of orders and a total
 * amount. The two start overloads choose the mode by which extras they set. initViews reads those
 * extras with 0 as the default, and requestData takes the flow branch whenever orderId is 0.
 * loadData sends two separate requests. The list request fills the adapter and the count label.
 * The statistics request fills the money label behind a progress bar. Each row's orderType picks
 * which delegate styles its status labels and which detail screen a tap opens.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.bean.RelationOrderInfo;
import com.ralvador.app.pairing.old.delegate.OrderDelegate;
import com.ralvador.app.pairing.old.delegate.PlatformOrderDelegate;
import com.ralvador.app.pairing.old.delegate.ServiceOrderDelegate;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import io.reactivex.Observable;

import java.util.List;

/**
 * 关联订单
 */
public class RelationOrderActivity extends BaseActivity {
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;

    private BaseQuickAdapter<RelationOrderInfo, BaseViewHolder> baseQuickAdapter;
    private OrderDelegate orderDelegate;
    private PlatformOrderDelegate platformOrderDelegate;
    private ServiceOrderDelegate serviceOrderDelegate;
    /**
     * Used only when orderId is 0. It then identifies the flow whose orders and total are fetched.
     */
    private int flowId;
    private int orderId;
    private int orderType;

    /**
     * Flow mode sets no orderId, which therefore reads as 0 and sends requestData down the flow
     * endpoints.
     */
    public static void start(Context context, int flowId) {
        Intent starter = new Intent(context, RelationOrderActivity.class);
        starter.putExtra("flowId", flowId);
        context.startActivity(starter);
    }

    /**
     * Order mode needs a non-zero orderId. A 0 here would fall back to the flow endpoints with
     * flowId 0.
     */
    public static void start(Context context, int orderId, int orderType) {
        Intent starter = new Intent(context, RelationOrderActivity.class);
        starter.putExtra("orderId", orderId);
        starter.putExtra("orderType", orderType);
        context.startActivity(starter);
    }

    @Override
    protected void initViews() {
        flowId = getIntent().getIntExtra("flowId", 0);
        orderId = getIntent().getIntExtra("orderId", 0);
        orderType = getIntent().getIntExtra("orderType", 0);
        setTitle("关联订单");
        setActionBarBackgroundColor(0xffffffff);

        orderDelegate = new OrderDelegate();
        // The flag comes from the screen's orderType, not from each row, so every platform row on
        // this screen is styled with the same flag.
        platformOrderDelegate = new PlatformOrderDelegate(orderType == 4);
        serviceOrderDelegate = new ServiceOrderDelegate();

        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        baseQuickAdapter = new BaseQuickAdapter<RelationOrderInfo, BaseViewHolder>(R.layout.layout_enable_order_list) {
            @Override
            protected void convert(BaseViewHolder helper, RelationOrderInfo item) {
                helper.setText(R.id.tv_order_num, item.getOrderNo());
                helper.setText(R.id.tv_title, item.getOrderTypeName());
                helper.setText(R.id.tv_price, Html.fromHtml(StringUtils.convertDecimalStrings(item.getOrderAmount())));
                helper.setText(R.id.tv_service, item.getServiceName());
                helper.setText(R.id.tv_time, StringUtils.formatDate1(item.getOrderDate()));

                // Row types other than 1 to 4 match no case and leave both status labels
                // unchanged.
                switch (item.getOrderType()) {
                    case 1:
                        orderDelegate.setServiceOrderStatus(item.getOrderStatus(), (TextView) helper.getView(R.id.tv_order_Status));
                        orderDelegate.setServicePayStatus(item.getPaymentStatus(), (TextView) helper.getView(R.id.tv_pay_Status));
                        break;
                    case 2:
                        serviceOrderDelegate.setEnableServiceOrderStatus(item.getOrderStatus(), (TextView) helper.getView(R.id.tv_order_Status));
                        serviceOrderDelegate.setEnableServicePayStatus(item.getPaymentStatus(), (TextView) helper.getView(R.id.tv_pay_Status));
                        break;
                    case 3:
                    // Types 3 and 4 share the platform delegate. The difference between them only
                    // matters when a row is tapped.
                    case 4:
                        platformOrderDelegate.setPlatformOrderStatus(item.getOrderStatus(), (TextView) helper.getView(R.id.tv_order_Status));
                        platformOrderDelegate.setPlatformPayStatus(item.getPaymentStatus(), (TextView) helper.getView(R.id.tv_pay_Status));
                        break;
                }
            }
        };
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Looks the tapped item up by adapter position and opens the detail screen that
                // belongs to its type.
                RelationOrderInfo item = baseQuickAdapter.getItem(position);
                switch (item.getOrderType()) {
                    case 1:
                        com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity.start(RelationOrderActivity.this, item.getOrderId());
                        break;
                    case 2:
                        EnableServiceOrderDetailsActivity.start(RelationOrderActivity.this, item.getOrderId());
                        break;
                    case 3:
                        PlatformServiceOrderDetailsActivity.start(RelationOrderActivity.this, item.getOrderId());
                        break;
                    // Type 4 opens the same platform detail screen as type 3, with an extra true
                    // argument.
                    case 4:
                        PlatformServiceOrderDetailsActivity.start(RelationOrderActivity.this, item.getOrderId(), true);
                        break;
                }
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        // Pull-to-refresh and load-more are both off, so data is fetched once, through loadData
        // with refresh set to true.
        rvList.setDisableRefresh();
        rvList.setDisableLoadMore();
    }

    @Override
    protected void loadData() {
        requestData(true);
    }

    private void requestData(boolean refresh) {
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        Observable<Root<List<RelationOrderInfo>>> relation;
        Observable<Root<Long>> statistics;
        // orderId decides the mode. For example, a screen started with orderId 12 and orderType 3
        // asks for the relations and total of order 12 and type 3, and ignores flowId.
        if (orderId == 0) {
            relation = httpService.getRelationOrder(flowId);
            statistics = httpService.getStatisticsAmount(flowId);
        } else {
            relation = httpService.getRelationOrder(orderId, orderType);
            statistics = httpService.getStatisticsAmount(orderId, orderType);
        }
        relation.compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<List<RelationOrderInfo>>(refresh, 1, rvList, baseQuickAdapter) {
                    @Override
                    public void onSuccess(Root<List<RelationOrderInfo>> t) throws Exception {
                        super.onSuccess(t);
                        List<RelationOrderInfo> data = t.getData();
                        if (data != null) {
                            // The count is the size of the returned list, so three orders show
                            // "3". A null list leaves the label untouched.
                            tvCount.setText(data.size() + "");
                            for (RelationOrderInfo datum : data) {
                                long orderAmount = datum.getOrderAmount();
                            }
                        }

                    }
                });
        // Only the statistics request shows a progress bar. The two requests run independently and
        // may finish in either order.
        statistics.compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<Long>(this) {
                    @Override
                    public void onSuccess(Root<Long> t) {
                        // Passes the server's Long total through divideDecimalStrings and prefixes
                        // a yuan sign to build the money label.
                        tvMoney.setText("¥" + StringUtils.divideDecimalStrings(t.getData()));
                    }
                });
    }

    @Override
    public int getResId() {
        // Layout that the base activity inflates, and the source of the views bound to tvCount,
        // tvMoney and rvList.
        return R.layout.activity_relation_order;
    }
}
