/*
 * Shows a fixed list of orders passed in by the caller under "info", with pulling to refresh and
 * loading more both turned off. Each row shows the order number, product, shop, role label, date,
 * amount and a coloured status label. Tapping a row opens the order detail for that row's orderId.
 */
package com.ralvador.app.pairing.activity;

import android.os.Bundle;
import android.text.Html;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BasePullActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.OrderInfo;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.List;

public class OrderChooseShowActivity extends BasePullActivity {

    /**
     * Built once in onCreate over dataList and never replaced, since no more data is loaded.
     */
    private RBaseAdapter<OrderInfo> rBaseAdapter;
    /**
     * The caller's list, used both as the adapter's rows and to find the orderId of a tapped row.
     */
    private List<OrderInfo> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleValue("关联业务订单");
        initView();
        // The list is taken as given; this screen does not fetch or filter orders.
        dataList = (List<OrderInfo>) getIntentFrom("info");

        rBaseAdapter = new RBaseAdapter<OrderInfo>(R.layout.item_order_service, dataList) {
            @Override
            protected void convert(BaseViewHolder helper, OrderInfo item) {
                helper.setText(R.id.tv_agreement_no, item.orderNo);
                helper.setText(R.id.tv_product, item.productName);
                helper.setText(R.id.tv_name, item.serviceShopName);
                // platformRole 1 shows the demand-side label; every other value shows the
                // service-side label.
                helper.setText(R.id.tv_name_show, MyApplication.getInstance().userInfo.platformRole == 1 ? "需求方" : "服务方");
                helper.setText(R.id.tv_date, item.createTime);
                helper.setText(R.id.tv_money, Html.fromHtml(StringUtils.convertDecimalStrings(item.orderAmount)));
                //订单状态(订单状态(1:待确认 2:待接单 3:已拒单 4:进行中 5:未确认通过 6:待验收  7:验收未通过 8:服务完成 9:已取消 10:草稿))
                switch (item.orderStatus) {
                    case 1:
                        helper.setText(R.id.tv_status, "待确认");
                        helper.setTextColorRes(R.id.tv_status, R.color.red);
                        break;
                    case 2:
                        helper.setText(R.id.tv_status, "待接单");
                        helper.setTextColorRes(R.id.tv_status, R.color.red);
                        break;
                    case 3:
                        helper.setText(R.id.tv_status, "已拒单");
                        helper.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                        break;
                    case 4:
                        helper.setText(R.id.tv_status, "进行中");
                        helper.setTextColorRes(R.id.tv_status, R.color.yellow);
                        break;
                    case 5:
                        helper.setText(R.id.tv_status, "未确认通过");
                        helper.setTextColorRes(R.id.tv_status, R.color.red);
                        break;
                    case 6:
                        helper.setText(R.id.tv_status, "待验收");
                        helper.setTextColorRes(R.id.tv_status, R.color.color_main_new);
                        break;
                    case 7:
                        helper.setText(R.id.tv_status, "验收未通过");
                        helper.setTextColorRes(R.id.tv_status, R.color.red);
                        break;
                    case 8:
                        helper.setText(R.id.tv_status, "服务完成");
                        helper.setTextColorRes(R.id.tv_status, R.color.green_new);
                        break;
                    case 9:
                        helper.setText(R.id.tv_status, "已取消");
                        helper.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                        break;
                    case 10:
                        helper.setText(R.id.tv_status, "草稿");
                        helper.setTextColorRes(R.id.tv_status, R.color.text_gray9);
                        break;
                }
            }
        };
        // A tap looks up the order at that position in dataList and opens its detail screen.
        rBaseAdapter.setOnItemClickListener((adapter, view, position) ->
                IntentManager.getInstance().setIntentTo(mContext, OrderDetailActivity.class, dataList.get(position).orderId));
        setAdapter(rBaseAdapter, 1);
    }

    private void initView() {
        // Both pull actions are turned off because the whole list arrives with the intent.
        ptrlList.setCanLoadMore(false);
        ptrlList.setCanRefresh(false);
    }

}
