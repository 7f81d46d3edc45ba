/*
 * Shows at most one linked service order and returns it to the caller. Started with an order id,
 * the screen is read-only: the bottom button is hidden and loadData fetches that order's details
 * into the list. Started with a parent order instead, the list is seeded with that order. The
 * button then either opens ChooseRelationOrderActivity to link an order or, after a confirm
 * dialog, unlinks it, and results from the chooser replace the list. After every change,
 * notifyAdapterCount refreshes the button text and empty state and puts the first order, or null,
 * into the activity result.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.OnAdapterCoverBack;
import com.ralvador.app.pairing.newest.ui.OrderListAdapter;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.delegate.OrderDelegate;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 关联承接订单
 */
public class RelationUndertakerOrderActivity extends BaseActivity {
    @BindView(R.id.fl_btn_container)
    FrameLayout flBtnContainer;
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    /**
     * Holds the orders shown; only its first item goes back in the result.
     */
    private OrderListAdapter baseQuickAdapter;
    /**
     * Stays 0 when no id was passed in, which selects the editable mode.
     */
    private int orderId;
    /**
     * Starts true, so a click before the first notifyAdapterCount opens the chooser.
     */
    private boolean isEmpty = true;

    /**
     * Read-only mode. A zero orderId falls back to the editable mode, because 0 is also the
     * default read back in initViews.
     */
    public static void start(Activity activity, int requestCode, int orderId) {
        Intent intent = new Intent(activity, RelationUndertakerOrderActivity.class);
        intent.putExtra("orderId", orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Editable mode. The order travels as a Serializable extra and becomes the initial list item.
     */
    public static void start(Activity activity, int requestCode, OrderEntity orderEntity) {
        Intent intent = new Intent(activity, RelationUndertakerOrderActivity.class);
        intent.putExtra("parentOrder", orderEntity);
        activity.startActivityForResult(intent, requestCode);
    }

    private OrderEntity parentOrder;

    @Override
    protected void initViews() {
        setTitle("关联承接的服务订单");
        orderId = getIntent().getIntExtra("orderId", 0);
        parentOrder = (OrderEntity) getIntent().getSerializableExtra("parentOrder");
        // The button container is shown only in editable mode.
        flBtnContainer.setVisibility(orderId == 0 ? View.VISIBLE : View.GONE);
        OrderDelegate orderDelegate = new OrderDelegate();
        baseQuickAdapter = new OrderListAdapter(orderDelegate, 0, false);
        baseQuickAdapter.setOrderEntityOnAdapterCoverBack(new OnAdapterCoverBack<OrderEntity>() {
            @Override
            public void convert(BaseViewHolder helper, OrderEntity item) {
                // In read-only mode the row keeps what the adapter placed in ll_container.
                // Otherwise that container's children are replaced by a single button that opens
                // the chooser for this row's order id.
                if (orderId != 0) return;
                LinearLayoutCompat llContainer = helper.getView(R.id.ll_container);
                llContainer.removeAllViews();
                TextView button = orderDelegate.buildButton(RelationUndertakerOrderActivity.this, item, "查看分包订单", false);
                llContainer.addView(button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChooseRelationOrderActivity.start(RelationUndertakerOrderActivity.this, item.getOrderId());
                    }
                });
            }
        });
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setDisableRefresh();
        rvList.setDisableLoadMore();
        rvList.setEmptyText("尚未关联");
        // parentOrder is null in read-only mode, so the list starts empty until the fetch returns.
        if (parentOrder != null) baseQuickAdapter.addData(parentOrder);

    }

    @Override
    protected void loadData() {
        // Runs first so the button text, empty view and result match the initial list even when no
        // request is made. It relies on baseQuickAdapter having been created in initViews.
        notifyAdapterCount();
        if (orderId == 0) return;
        RetrofitManager.getInstance().create(HttpService.class)
                .getOrderDetailsV2(orderId)
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<OrderEntity>(true,this) {
                    @Override
                    public void onSuccess(Root<OrderEntity> root) {
                        List<OrderEntity> list = new ArrayList<>();
                        // The response becomes a one-item list, and setNewInstance replaces any
                        // earlier contents.
                        list.add(root.getData());
                        baseQuickAdapter.setNewInstance(list);
                        notifyAdapterCount();
                    }
                });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is accepted, whatever the requestCode. A missing or empty list leaves the
        // current contents in place, but the result is still refreshed.
        if (resultCode == Activity.RESULT_OK) {
            List<OrderEntity> list = (List<OrderEntity>) data.getSerializableExtra("list");
            if (list != null && !list.isEmpty()) baseQuickAdapter.setNewInstance(list);
            notifyAdapterCount();
        }
    }

    /**
     * Sets RESULT_OK every time, so once this has run the caller receives OK even when nothing is
     * linked. With three orders in the list, only the first goes back under "order"; with none,
     * the extra is null.
     */
    private void notifyAdapterCount() {
        List<OrderEntity> entities = baseQuickAdapter.getData();
        isEmpty = entities.isEmpty();
        tvConfirm.setText(isEmpty ? "添加关联" : "取消关联");
        if (isEmpty) rvList.showEmpty();
        else rvList.showContent();
        Intent intent = new Intent();
        intent.putExtra("order", entities.isEmpty() ? null : (Serializable) entities.get(0));
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int getResId() {
        return R.layout.activity_relation_undertaker_order;
    }

    @OnClick(R.id.tv_confirm)
    public void onClick() {
        // With an empty list, opens the chooser with no order id; onActivityResult takes up a list
        // returned with RESULT_OK.
        if (isEmpty) ChooseRelationOrderActivity.start(this);
        else
            DisplayUtil.showCommonDialog(this, "确认取消关联该服务订单吗？", new CallBack<Dialog>() {
                @Override
                public void onCallBack(Dialog o) {
                    // On confirm, the data list is cleared in place and the adapter is told.
                    // notifyAdapterCount then switches the button back to linking and sets a null
                    // order as the result.
                    baseQuickAdapter.getData().clear();
                    baseQuickAdapter.notifyDataSetChanged();
                    rvList.showEmpty();
                    notifyAdapterCount();
                }
            });
    }
}
