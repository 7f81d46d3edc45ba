/*
 * Lists service orders that the user can check and, in choose mode, returns the checked ones to
 * the caller. The order ID from the launching intent picks the mode. 0 means choose mode, with a
 * confirm button and the list from the endpoint that takes no order ID. A nonzero ID means a list
 * of orders tied to that order, with a total-count bar and no confirm button. initViews reads the
 * extras and builds the adapter, loadData and the swipe callbacks page through requestData, and
 * onClick gathers checked rows into the result.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.ServiceOrderListFragment;
import com.ralvador.app.pairing.newest.ui.OnAdapterCoverBack;
import com.ralvador.app.pairing.newest.ui.OrderListAdapter;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.delegate.OrderDelegate;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChooseRelationOrderActivity extends BaseActivity {

    private static final String KEY_ORDER_ID = "orderId";
    /**
     * Extra flag passed on to the adapter; only the Context overload of start sets it.
     */
    private static final String KEY_IS_FENBAO = "isFenbao";
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.ll_count)
    LinearLayout llCount;
    @BindView(R.id.fl_btn_container)
    FrameLayout flBtnContainer;
    private ServiceOrderListFragment fragment;
    private String keywords;
    private OrderListAdapter baseQuickAdapter;
    private int page = 1;
    private int orderId; //订单id
    private boolean isFenbao = false;

    /**
     * Opens the list for an order without expecting a result and sets the isFenbao flag. An
     * argument typed as Activity picks the overload below instead, since that overload matches
     * more exactly.
     */
    public static void start(Context context,int orderId) {
        Intent intent = new Intent(context, ChooseRelationOrderActivity.class);
        intent.putExtra(KEY_ORDER_ID, orderId);
        intent.putExtra(KEY_IS_FENBAO, true);
        context.startActivity(intent);
    }

    /**
     * Opens the same list for the given order and waits for a result under request code 10010;
     * isFenbao stays false.
     */
    public static void start(Activity context, int orderId) {
        Intent intent = new Intent(context, ChooseRelationOrderActivity.class);
        intent.putExtra(KEY_ORDER_ID, orderId);
        context.startActivityForResult(intent,10010);
    }

    /**
     * Without an order ID the extra defaults to 0, which puts the screen in choose mode.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, ChooseRelationOrderActivity.class);
        context.startActivityForResult(intent,10010);
    }

    @Override
    public int getResId() {
        return R.layout.activity_choose_relation_order;
    }

    @Override
    protected void initViews() {
        orderId = getIntent().getIntExtra(KEY_ORDER_ID, 0);
        isFenbao = getIntent().getBooleanExtra(KEY_IS_FENBAO, false);
        // Choose mode gets the picking title, a hidden count bar and a visible confirm container;
        // the next two lines apply the same orderId == 0 test.
        boolean isChoose = orderId == 0;
        setTitle(isChoose ? "选择服务订单" : "分包订单列表");
        llCount.setVisibility(isChoose ? View.GONE : View.VISIBLE);
        flBtnContainer.setVisibility(orderId == 0 ? View.VISIBLE : View.GONE);

        OrderDelegate orderDelegate = new OrderDelegate();
        // The adapter receives isChoose here and the flag from the intent on the next line.
        baseQuickAdapter = new OrderListAdapter(orderDelegate, 0, isChoose);
        baseQuickAdapter.setFenbao(isFenbao);
        baseQuickAdapter.setOrderEntityOnAdapterCoverBack(new OnAdapterCoverBack<OrderEntity>() {
            @Override
            public void convert(BaseViewHolder helper, OrderEntity entity) {
                // Clears ll_container on each bind, so no views remain inside it on this screen.
                LinearLayoutCompat llContainer = helper.getView(R.id.ll_container);
                llContainer.removeAllViews();

            }
        });
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // A tap toggles the row. When the row becomes checked, every other checked row is
                // cleared and redrawn by its position, so at most one row is checked. Tapping a
                // checked row unchecks it and leaves none. For example, tapping row 2 while row 0
                // is checked ends with only row 2 checked.
                OrderEntity item = baseQuickAdapter.getItem(position);
                item.setCheck(!item.isCheck());
                baseQuickAdapter.notifyItemChanged(position);
                if (item.isCheck()) {
                    List<OrderEntity> data = baseQuickAdapter.getData();
                    for (int i = 0; i < data.size(); i++) {
                        OrderEntity entity = data.get(i);
                        if (item != entity&&entity.isCheck()){
                            entity.setCheck(false);
                            baseQuickAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        });
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // Load-more advances the page before fetching the next 20 rows.
                page++;
                requestData(false);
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
        requestData(true);
    }

    private void requestData(boolean isShowDialog) {

        // orderId 0 calls the overload without an order ID, and any other value adds the ID as the
        // last argument; keywords, page and page size 20 are passed in both cases.
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        (orderId == 0 ? httpService.getRelationServiceOrderList(keywords, page, 20) :
                httpService.getRelationServiceOrderList(keywords, page, 20, orderId))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<OrderEntity>>(isShowDialog, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<OrderEntity>> root) throws Exception {
                        List<OrderEntity> records = root.getData().getRecords();
                        // Shows the total number of related orders, not only this page's.
                        tvNum.setText(root.getData().getTotal() + "个");
                        return records;
                    }
                });

    }

    @OnClick(R.id.tv_confirm)
    public void onClick() {
        // Collects every checked row among the loaded data and returns them under "list"; an empty
        // selection shows a toast and keeps the screen open.
        List<OrderEntity> data = baseQuickAdapter.getData();
        ArrayList<OrderEntity> checkedOrders = new ArrayList<>();
        for (OrderEntity orderEntity : data) {
            if (orderEntity.isCheck()) {
                checkedOrders.add(orderEntity);
            }
        }
        if(checkedOrders.isEmpty()){
            ToastUtils.show("请选择服务订单");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("list",checkedOrders);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
