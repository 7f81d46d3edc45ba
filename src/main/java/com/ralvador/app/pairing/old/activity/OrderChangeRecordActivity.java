/*
 * Shows a paged list of change records for one order and lets the user review the first record.
 * initViews builds an adapter that titles and colours each row by changeStatus. The compare link
 * appears only on row 0, and the agree/refuse links only on row 0 when its status is 0 and the
 * user's platformRole is 1. Refresh, load-more and loadData set the shared page field and call
 * requestData, which asks for 20 records per page. Agreeing or refusing goes through a text dialog
 * into confirmOrderChange, which picks the old or V2 endpoint by version, then posts
 * OnOrderStatusChangedEvent and reloads from page 1.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v160.OrderChangeDetailActivity160;
import com.ralvador.app.pairing.newest.order.v170.OrderChangeDetailActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.OrderChangeRecordEntity;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.AOSUtils;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderChangeRecordActivity extends BaseActivity {
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;

    private BaseQuickAdapter<OrderChangeRecordEntity, BaseViewHolder> baseQuickAdapter;
    private int orderId;

    /**
     * Puts the order id as the int extra "orderId", which initViews reads back with a default of
     * 0.
     */
    public static void start(Context context, int orderId) {
        Intent intent = new Intent(context, OrderChangeRecordActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    public int getResId() {
        return R.layout.activity_order_change_record;
    }

    @Override
    protected void initViews() {
        setTitle("订单变更记录");
        orderId = getIntent().getIntExtra("orderId", 0);
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        baseQuickAdapter = new BaseQuickAdapter<OrderChangeRecordEntity, BaseViewHolder>(R.layout.layout_order_change_item) {
            @Override
            protected void convert(BaseViewHolder helper, OrderChangeRecordEntity item) {
                helper.setText(R.id.tv_desc, item.getChangeComments());
                helper.setText(R.id.tv_time, item.getTime());
                // All three links are hidden first because row views are reused; the steps below
                // re-show them only where they apply.
                helper.setGone( R.id.tv_change_compare, true);
                helper.setGone(R.id.tv_refuse, true);
                helper.setGone( R.id.tv_agree, true);
                // Only the row at adapter position 0 gets the compare link.
                if (helper.getAdapterPosition() == 0) {
                    helper.setGone( R.id.tv_change_compare, false);
                }
                // Values other than 0, 1 and 2 match no case and set no title here.
                switch (item.getChangeStatus()) {
                    case 0:
                        helper.setText(R.id.tv_title, "发生变更");
                        helper.setTextColor(R.id.tv_title, Color.parseColor("#EF3333"));
                        // Both conditions are needed: first row, and platformRole 1 in the
                        // application's current user info.
                        if (helper.getAdapterPosition() == 0 && MyApplication.getInstance().getUserInfo().platformRole == 1) {
                            helper.setGone(R.id.tv_refuse, false);
                            helper.setGone(R.id.tv_agree, false);
                        }
                        break;
                    case 1:
                        helper.setText(R.id.tv_title, "同意变更");
                        helper.setTextColor(R.id.tv_title, Color.parseColor("#333333"));
                        break;
                    case 2:
                        helper.setText(R.id.tv_title, "拒绝变更");
                        helper.setTextColor(R.id.tv_title, Color.parseColor("#333333"));
                        break;
                }
            }
        };
        // Only the ids registered here reach the child click listener below.
        baseQuickAdapter.addChildClickViewIds(R.id.tv_change_compare, R.id.tv_refuse, R.id.tv_agree);
        baseQuickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                OrderChangeRecordEntity item = baseQuickAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.tv_change_compare:
                        //变更前后比对
                        if (AOSUtils.isOldOrder(item.getVersionNo())) {
                            OrderChangeDetailActivity160.start(OrderChangeRecordActivity.this, orderId);
                        } else {
                            // The before and after snapshots are passed only when both exist; if
                            // either is null, the detail screen gets the order id instead.
                            if (item.getBeforeChangeContent() != null && item.getAfterChangeContent() != null) {
                                OrderEntity oldEntity = item.getBeforeChangeContent();
                                OrderEntity newEntity = item.getAfterChangeContent();
                                OrderChangeDetailActivity.start(OrderChangeRecordActivity.this, oldEntity, newEntity);
                            } else {
                                OrderChangeDetailActivity.start(OrderChangeRecordActivity.this, orderId);
                            }
                        }

                        break;
                    case R.id.tv_refuse:
                        //拒绝变更
                        DisplayUtil.showEditCommonDialog(OrderChangeRecordActivity.this, "提示", "请输入审核意见", "取消", "确定", new CallBack<String>() {
                            @Override
                            public void onCallBack(String data) {
                                // Empty dialog text becomes null so no comment is sent; status 2
                                // is the value the list shows as a refusal.
                                confirmOrderChange(2, TextUtils.isEmpty(data) ? null : data, item.getVersionNo());
                            }
                        });
                        break;
                    case R.id.tv_agree:
                        //同意变更
                        DisplayUtil.showEditCommonDialog(OrderChangeRecordActivity.this, "提示", "请输入审核意见", "取消", "确定", new CallBack<String>() {
                            @Override
                            public void onCallBack(String data) {
                                // Status 1 is the value the list shows as agreed; empty text again
                                // becomes null.
                                confirmOrderChange(1, TextUtils.isEmpty(data) ? null : data, item.getVersionNo());
                            }
                        });
                        break;
                }
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                // onRefresh and onLoadMore pass false to requestData, while loadData passes true;
                // the flag goes to HttpObserver together with the page.
                page = 1;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                // The page is raised before the request, and HttpObserver receives that new value.
                page++;
                requestData(false);
            }

            @Override
            protected void onReRequest() {
                // A re-request goes through loadData, so it restarts at page 1.
                OrderChangeRecordActivity.this.loadData();
            }
        });
    }

    /**
     * 点击同意或者拒绝时调用
     *
     * @param changeStatus
     * @param content
     * @param versionNo
     */
    private void confirmOrderChange(final int changeStatus, String content, String versionNo) {
        // Both endpoints get the same orderId, status and content; the record's versionNo only
        // selects which method is called.
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        (AOSUtils.isOldOrder(versionNo) ?
                httpService.confirmOrderChange(orderId, changeStatus, content) :
                httpService.confirmOrderChangeV2(orderId, changeStatus, content))
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<String>(this))
                .subscribe(new HttpObserver<String>() {
                    @Override
                    public void onSuccess(Root<String> rootEntity) {
                        // Other subscribers learn the order changed, then the list reloads from
                        // page 1 so row 0 and its links reflect the new state.
                        EventBus.getDefault().post(new OnOrderStatusChangedEvent());
                        loadData();
                    }
                });
    }




    @Override
    protected void loadData() {
        // Always restarts at the first page.
        page = 1;
        requestData(true);
    }

    /**
     * 1-based page number, shared by the load listener, loadData and requestData.
     */
    private int page = 1;

    private void requestData(boolean isRefresh) {
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        // Asks for 20 records per page for this order.
        httpService.getOrderChangeList(page, 20, orderId) //调用接口并传入需要的参数
                .compose(new HttpTransformer<ListRoot<OrderChangeRecordEntity>>(this))
                .subscribe(new HttpObserver<ListRoot<OrderChangeRecordEntity>>(isRefresh, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<OrderChangeRecordEntity>> root) throws Exception {
                        // Only the records list is returned; HttpObserver uses it with the page
                        // and adapter passed above.
                        return root.getData().getRecords();//此处需要返回实际使用的list，其它的不需要了。
                    }
                });


    }

}
