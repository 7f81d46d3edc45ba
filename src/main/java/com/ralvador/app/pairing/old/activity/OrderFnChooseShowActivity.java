/*
 * Lists the enabling orders handed over in the intent and routes a tapped order to the matching
 * detail screen. Pull-to-refresh and load-more are switched off because the data comes only from
 * the intent; no request is made here. Each row shows the order number, item, time, amount and a
 * status label taken from paymentStatus. A tap opens OrderEnableDetailWaitActivity for status 1
 * and OrderEnableDetailActivity for any other status, passing the row object along.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Bundle;
import android.text.Html;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.EnableInfo;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.List;

/**
 * 描述：关联赋能订单列表
 */
public class OrderFnChooseShowActivity extends BasePullActivity{

    private RBaseAdapter<EnableInfo> rBaseAdapter;
    private List<EnableInfo> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before initView, which touches the ptrlList field inherited from
        // BasePullActivity.
        super.onCreate(savedInstanceState);
        setTitleValue("关联赋能订单");
        initView();
        // Unchecked cast of the intent extra; this one list backs both the adapter and the click
        // lookup.
        dataList = (List<EnableInfo>) getIntentFrom("info");
        rBaseAdapter = new RBaseAdapter<EnableInfo>(R.layout.item_order_fn, dataList) {
            @Override
            protected void convert(BaseViewHolder helper, EnableInfo item) {
                helper.setText(R.id.tv_agreement_no, item.orderNo);
                helper.setText(R.id.tv_product, item.chargeItemName);
                helper.setText(R.id.tv_date, item.orderTime);
                // The amount string is parsed as HTML, so markup produced by convertDecimalStrings
                // is rendered rather than shown as text.
                helper.setText(R.id.tv_money, Html.fromHtml(StringUtils.convertDecimalStrings(item.orderAmount)));
                // Codes 1, 2 and 3 map to awaiting payment (red), paid (green) and cancelled
                // (grey). Any other code leaves the status view's text and colour untouched.
                switch (item.paymentStatus) {
                    case 1:
                        helper.setText(R.id.tv_status, "待付款");
                        helper.setTextColorRes(R.id.tv_status,R.color.red);
                        break;
                    case 2:
                        helper.setText(R.id.tv_status, "已付款");
                        helper.setTextColorRes(R.id.tv_status,R.color.green_new);
                        break;
                    case 3:
                        helper.setText(R.id.tv_status, "已取消");
                        helper.setTextColorRes(R.id.tv_status,R.color.text_gray9);
                        break;
                }
            }
        };
        rBaseAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // The clicked position indexes dataList, which relies on the adapter showing that same
            // list in the same order.
            EnableInfo info = dataList.get(i);
            // Only status 1 opens the awaiting-payment screen. Statuses 2, 3 and any unknown code
            // open OrderEnableDetailActivity, which labels everything other than 2 as cancelled.
            Class<?> cls = info.paymentStatus == 1 ? OrderEnableDetailWaitActivity.class : OrderEnableDetailActivity.class;
            IntentManager.getInstance().setIntentTo(mContext, cls, info);
        });
        setAdapter(rBaseAdapter, 1);
    }

    private void initView(){
        ptrlList.setCanLoadMore(false);
        ptrlList.setCanRefresh(false);
    }
}
