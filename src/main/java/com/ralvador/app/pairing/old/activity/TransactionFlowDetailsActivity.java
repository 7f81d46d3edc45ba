/*
 * Shows the details of one transaction flow. initViews reads the flowId extra, loadData requests
 * that flow's details, and setUpViews writes them into the bound text views and keeps the reply in
 * data. A tap on the related orders row opens RelationOrderActivity for the flow. A tap on the
 * ticket row opens a certificate for the first related order, which needs data to be loaded first.
 * For some statuses a right-hand title action leads to TradeProgressActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.TransactionFlowInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;

import java.util.List;

public class TransactionFlowDetailsActivity extends BaseActivity {

    @BindView(R.id.tv_all_money)
    TextView tvAllMoney;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_pay_type)
    TextView tvPayType;
    @BindView(R.id.tv_pay_man)
    TextView tvPayMan;
    @BindView(R.id.tv_collect_man)
    TextView tvCollectMan;
    @BindView(R.id.tv_relation_order)
    TextView tvRelationOrder;
    @BindView(R.id.tv_pay_num)
    TextView tvPayNum;
    @BindView(R.id.tv_create_tiem)
    TextView tvCreateTiem;
    @BindView(R.id.ll_ticket)
    LinearLayoutCompat llTicket;

    /**
     * Read from the "flowId" extra and 0 when that extra is absent. It is used by the request and
     * by both screens opened from here.
     */
    private int flowId;

    public static void start(Context context, int flowId) {
        Intent starter = new Intent(context, TransactionFlowDetailsActivity.class);
        starter.putExtra("flowId", flowId);
        context.startActivity(starter);
    }

    @Override
    public int getResId() {
        return R.layout.activity_transaction_flow_details;
    }

    @Override
    protected void initViews() {
        setTitle("交易流水明细");
        flowId = getIntent().getIntExtra("flowId", 0);
    }

    /**
     * Opens the progress screen for the same flow id.
     */
    @Override
    public void clickRightText(View view) {
        TradeProgressActivity.start(this, flowId);
    }

    @Override
    protected void loadData() {
        RetrofitManager.getInstance().create(HttpService.class)
                .getTradeDetails(flowId)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<TransactionFlowInfo>(this) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(Root<TransactionFlowInfo> root) {
                        setUpViews(root.getData());
                    }
                });
    }

    /**
     * Holds the last loaded details so the ticket click can read the order ids and order type. It
     * stays null until the first successful reply.
     */
    private TransactionFlowInfo data;

    @SuppressLint("SetTextI18n")
    private void setUpViews(TransactionFlowInfo data) {
        this.data = data;

        // The amount string is formatted by StringUtils and rendered as HTML, so the helper's
        // markup shows as styling rather than as raw tags.
        tvAllMoney.setText(Html.fromHtml(StringUtils.convertDecimalStrings(data.getTradeAmount())));
        // Trade type 1 shows 付款; every other value shows 退款.
        tvType.setText(data.getTradeType() == 1 ? "付款" : "退款");
        tvStatus.setText(data.getTradeStatusName());
        tvPayType.setText(data.getTradeChannelName());
        tvPayMan.setText(data.getPayerShopName());
        tvCollectMan.setText(data.getPayeeShopName());
        // Appending "" turns the count into text. Passing the int directly would make setText
        // treat it as a string resource id.
        tvRelationOrder.setText(data.getOrderCount() + "");
        tvPayNum.setText(data.getFlowNo());
        tvCreateTiem.setText(data.getFlowTime());
        // The ticket row is shown only when the trade channel is 1.
        llTicket.setVisibility(data.getTradeChannel() == 1 ? View.VISIBLE : View.GONE);
        // The progress action is added for every trade status except 4, 8 and 9.
        if (!(data.getTradeStatus() == 4 || data.getTradeStatus() == 8 || data.getTradeStatus() == 9)) {
            setRightText("进度");
        }
    }


    @OnClick({R.id.ll_relation_order, R.id.ll_ticket})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_relation_order:
                // The related orders screen needs only flowId, so this row works even before the
                // details arrive.
                RelationOrderActivity.start(this, flowId);
                break;
            case R.id.ll_ticket:
                // The ticket row does nothing until details are loaded and contain at least one
                // order id. Only the first id is passed on, together with the flow's order type.
                if (data == null) {
                    return;
                }
                List<Integer> orderIds = data.getOrderIds();
                if (orderIds == null || orderIds.isEmpty()) {
                    return;
                }
                TransationCertificateActivity.start(this, orderIds.get(0), data.getOrderType());
                break;
        }
    }
}
