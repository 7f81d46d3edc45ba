/*
 * Shows the agreements linked to one order in a paged, pull-to-refresh list, lets the user unlink
 * an agreement after a confirmation dialog, and lets them link more by creating a new agreement or
 * picking existing ones. The order passed to start() supplies orderId for every request. The page
 * field is shared by the load listener, loadData and requestData, and HttpObserver is given it
 * together with rvList and the adapter. Each successful link or unlink posts
 * OnOrderStatusChangedEvent on EventBus. isNeedRefresh decides whether onResume reloads the list.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.AgreementListInfo;
import com.ralvador.app.pairing.old.bean.ListRoot;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.bean.request.RelationContractRequest;
import com.ralvador.app.pairing.old.dialog.ListChooseDialog;
import com.ralvador.app.pairing.old.event.OnOrderStatusChangedEvent;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.widget.swipe.OnSimpleLoadListener;
import com.garleria.base.widget.swipe.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单关联的协议列表
 */
public class AssociationAgreementActivity extends BaseActivity {
    @BindView(R.id.rv_list)
    SwipeRecyclerView rvList;

    /**
     * 1-based page index: refresh and loadData reset it to 1, load-more increments it, and
     * requestData sends it with a page size of 20.
     */
    private int page = 1;
    private int orderId;
    private OrderEntity order;
    private BaseQuickAdapter<AgreementListInfo, BaseViewHolder> baseQuickAdapter;
    /**
     * False until the first onResume, which only sets it to true, so only later resumes (for
     * example returning from the detail or add screens) reload the list.
     */
    private boolean isNeedRefresh = false;

    /**
     * The order travels as the Serializable extra "order"; initViews reads it back and calls
     * getOrderId on it directly, so this activity must be started with a non-null order.
     */
    public static void start(Context context, OrderEntity order) {
        Intent intent = new Intent(context, AssociationAgreementActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @Override
    public int getResId() {
        return R.layout.activity_association_agreement;
    }

    @Override
    protected void initViews() {
        setTitle("关联的协议");
        order = (OrderEntity) getIntent().getSerializableExtra("order");
        orderId = order.getOrderId();
        rvList.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        rvList.setEmptyText("暂未关联协议，快去添加吧！");
        rvList.setEmptyImgRes(R.drawable.icon_empty_contract);
        (baseQuickAdapter = new BaseQuickAdapter<AgreementListInfo, BaseViewHolder>(R.layout.item_agreement) {
            @Override
            protected void convert(BaseViewHolder helper, AgreementListInfo item) {
                helper.setText(R.id.tv_title, item.name);
                helper.setText(R.id.tv_type, item.typeName);
                //1: 电子合同, 其他: 纸质合同
                if (item.signingMethod == 1) {
                    helper.setGone(R.id.tv_electric, false);
                    helper.setGone(R.id.tv_paper, true);
                } else {
                    helper.setGone(R.id.tv_electric, true);
                    helper.setGone(R.id.tv_paper, false);
                }
                helper.setText(R.id.tv_status, item.statusName);
                //按状态设置文字颜色
                switch (item.status) {
                    case 0:
                    case 1:
                        helper.setTextColorRes(R.id.tv_status, R.color.red);
                        break;
                    case 2:
                        helper.setTextColorRes(R.id.tv_status, R.color.color_main_new);
                        break;
                    case 3:
                        helper.setTextColorRes(R.id.tv_status, R.color.green_new);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        helper.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                        break;
                }
                helper.setText(R.id.tv_date, item.gmtCreate);
                helper.setText(R.id.tv_msg1, item.initiator);
                helper.setText(R.id.tv_msg2, item.participant);
                // Start and end times are joined by the separator character into one range, for
                // example "A至B".
                helper.setText(R.id.tv_msg3, item.startTime + "至" + item.endTime);
                // The cancel button is made visible on every row; its clicks reach the child click
                // listener because tv_cancel is registered with addChildClickViewIds.
                helper.setGone(R.id.tv_cancel, false);
            }
        }).addChildClickViewIds(R.id.tv_cancel);
        // The dialog's confirm callback calls cancel with the position of the clicked row; "我再想想"
        // just closes the dialog.
        baseQuickAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DisplayUtil.showCommonDialog(AssociationAgreementActivity.this, "温馨提示", "确认取消关联该协议吗？", "我再想想",
                        "确认取消", new CallBack<Dialog>() {
                            @Override
                            public void onCallBack(Dialog dialog) {
                                cancel(position);
                            }
                        });
            }
        });
        baseQuickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Opens AgreementDetailActivity, passing the clicked row's contractId.
                IntentManager.getInstance().setIntentTo(AssociationAgreementActivity.this,
                        AgreementDetailActivity.class, baseQuickAdapter.getItem(position).contractId);
            }
        });
        rvList.getRecyclerView().setAdapter(baseQuickAdapter);
        rvList.setOnLoadListener(new OnSimpleLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, and load-more advances the page before requesting;
                // both pass showLoading false, unlike loadData.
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
                // Retrying after a failure goes through loadData, which resets page to 1 and
                // requests with showLoading true.
                loadData();
            }
        });
    }

    @Override
    protected void loadData() {
        page = 1;
        requestData(true);
    }

    private void requestData(boolean showLoading) {
        // HttpObserver receives the current page, the list widget and the adapter, and getList
        // hands it the records from data.getData().getRecords().
        RetrofitManager.getInstance().create(HttpService.class).getAssociationAgreement(page, 20, orderId)
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<ListRoot<AgreementListInfo>>(showLoading, page, rvList, baseQuickAdapter) {
                    @Override
                    public List getList(Root<ListRoot<AgreementListInfo>> data) throws Exception {
                        return data.getData().getRecords();
                    }
                });
    }

    private void cancel(final int i) {
        // The item is read by position before the request so its contractId can be sent; on
        // success the row at that same position is removed.
        final AgreementListInfo item = baseQuickAdapter.getItem(i);
        // Shows a progress bar while the unlink request runs, then applies the shared HTTP
        // handling.
        RetrofitManager.getInstance().create(HttpService.class)
                .cancelAssociationAgreement(item.contractId, orderId)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> data) {
                        // Removes the row locally instead of reloading, then posts
                        // OnOrderStatusChangedEvent.
                        baseQuickAdapter.removeAt(i);
                        EventBus.getDefault().post(new OnOrderStatusChangedEvent());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag; every later resume calls loadData, which goes back
        // to page 1.
        if (isNeedRefresh) {
            loadData();
        } else {
            isNeedRefresh = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the "list" extra is read as ArrayList<AgreementListInfo>; if it is null
            // or empty nothing happens and the flag stays set, so the next resume reloads.
            ArrayList<AgreementListInfo> list = (ArrayList<AgreementListInfo>) data.getSerializableExtra("list");
            if (list != null && !list.isEmpty()) {
                // Clearing the flag makes the onResume that follows this result skip its reload;
                // relationContract calls loadData once the link request succeeds.
                isNeedRefresh = false;
                relationContract(list);
            }
        }
    }

    private void relationContract(ArrayList<AgreementListInfo> list) {
        RelationContractRequest request = new RelationContractRequest();
        request.setOrderId(orderId);
        // Builds the request from orderId and the contractId of every chosen agreement.
        ArrayList<Integer> integers = new ArrayList<>();
        request.setContractIds(integers);
        for (AgreementListInfo pharmacist : list) {
            integers.add(pharmacist.contractId);
        }
        RetrofitManager.getInstance().create(HttpService.class)
                .relationContract(request)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> data) {
                        // Reloads from page 1 instead of inserting rows, so the list shows the
                        // server's view of the links.
                        loadData();
                        EventBus.getDefault().post(new OnOrderStatusChangedEvent());
                    }
                });
    }

    @OnClick(R.id.tv_confirm)
    public void onClick() {
        // The dialog passes the chosen option's label to the callback: the first label opens
        // AgreementAddActivity with tag 1, orderId and a copy of the order, and any other label
        // calls AgreementListActivity.start.
        ListChooseDialog listChooseDialog = new ListChooseDialog(this, "新建协议", "从已有协议中选择");
        listChooseDialog.setClickItemCallBack(new CallBack<String>() {
            @Override
            public void onCallBack(String s) {
                if (TextUtils.equals("新建协议", s)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tag", 1);
                    bundle.putInt("orderId", orderId);
                    bundle.putSerializable("info", order.copy());
                    IntentManager.getInstance().setIntentTo(AssociationAgreementActivity.this,
                            AgreementAddActivity.class, bundle);
                } else {
                    AgreementListActivity.start(AssociationAgreementActivity.this);
                }
            }
        });
        listChooseDialog.show();
    }
}
