/*
 * Shows a read-only list of orders handed in under the "info" extra, with no server request and
 * with both refresh and load more turned off. Each row shows the order number, product, shop,
 * creation time and amount. It also shows a role label taken from the signed-in user's
 * platformRole and a colored label for order status. Tapping a row opens the order detail screen
 * by the order's id.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Bundle;
import android.text.Html;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.base.BasePullActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.base.RBaseAdapter;
import com.ralvador.app.pairing.old.bean.OrderInfo;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.List;

public class OrderChooseShowActivity extends BasePullActivity {
    private List<OrderInfo> dataList;
    private RBaseAdapter<OrderInfo> rBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleValue("关联业务订单");

        initView();

        // The adapter is built directly over the caller's list, and the click handler reads from
        // the same list by position.
        dataList = (List<OrderInfo>) getIntentFrom("info");


        rBaseAdapter = new RBaseAdapter<OrderInfo>(R.layout.item_order_service, dataList) {
            @Override
            protected void convert(BaseViewHolder helper, OrderInfo item) {
                helper.setText(R.id.tv_agreement_no, item.orderNo);
                helper.setText(R.id.tv_product, item.productName);
                helper.setText(R.id.tv_name, item.serviceShopName);
                // platformRole 1 selects the first label and any other value the second, for every
                // row alike.
                helper.setText(R.id.tv_name_show, MyApplication.getInstance().getUserInfo().platformRole == 1 ? "需求方" : "服务方");
                helper.setText(R.id.tv_date, item.createTime);
                helper.setText(R.id.tv_money, Html.fromHtml(StringUtils.convertDecimalStrings(item.orderAmount)));


                // Only statuses 1 to 10 set the text and color; any other value leaves the status
                // view untouched in this bind.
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
        rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The detail screen gets the row's orderId as an int, unboxed from its wrapper.
            OrderDetailActivity.start(mContext, dataList.get(position).orderId.intValue());
        });
        setAdapter(rBaseAdapter, 1);
    }


    private void initView() {
        // Paging is off because the caller supplies the whole list up front.
        ptrlList.setCanLoadMore(false);
        ptrlList.setCanRefresh(false);
    }

}
