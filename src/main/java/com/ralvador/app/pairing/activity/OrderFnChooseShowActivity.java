/*
 * Lists the enablement orders linked to another record, using a list passed in by the caller
 * rather than loading one. Each row shows the order number, item name, time, amount and a colored
 * payment status label. Tapping a row opens the pending detail screen for status 1 orders and the
 * paid or cancelled detail screen for all others, passing the tapped order along.
 */
package com.ralvador.app.pairing.activity;

import android.os.Bundle;
import android.text.Html;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BasePullActivity;
import com.ralvador.app.pairing.base.RBaseAdapter;
import com.ralvador.app.pairing.bean.EnableInfo;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.List;

/**
 * 关联赋能订单
 *
 */
public class OrderFnChooseShowActivity extends BasePullActivity {

    private RBaseAdapter<EnableInfo> rBaseAdapter;
    /**
     * The same list backs both the adapter and the click handler, so a clicked position indexes
     * the item that was shown.
     */
    private List<EnableInfo> dataList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleValue("关联赋能订单");
        // Pull to refresh and load more are turned off because the whole list arrives from the
        // caller and there is nothing to fetch.
        initView();
        this.dataList = (List<EnableInfo>) getIntentFrom("info");
        rBaseAdapter=new RBaseAdapter<EnableInfo>(R.layout.item_order_fn,dataList) {
            @Override
            protected void convert(BaseViewHolder holder, EnableInfo item) {
                holder.setText(R.id.tv_agreement_no,item.orderNo);
                holder.setText(R.id.tv_product,item.chargeItemName);
                holder.setText(R.id.tv_date,item.orderTime);
                holder.setText(R.id.tv_money, Html.fromHtml(StringUtils.convertDecimalStrings(item.orderAmount)));
                // Statuses 1 to 3 each set their own text and color; any other value sets neither,
                // so the label keeps whatever it already showed.
                switch (item.paymentStatus){
                    case 1:
                        holder.setText(R.id.tv_status,"待付款");
                        holder.setTextColorRes(R.id.tv_status,R.color.red);
                        break;
                    case 2:
                        holder.setText(R.id.tv_status,"已付款");
                        holder.setTextColorRes(R.id.tv_status,R.color.green_new);
                        break;
                    case 3:
                        holder.setText(R.id.tv_status,"已取消");
                        holder.setTextColorRes(R.id.tv_status,R.color.text_gray9);
                        break;
                }
            }
        };
        rBaseAdapter.setOnItemClickListener((adapter, view, position) -> {
            EnableInfo info= dataList.get(position);
            //1.待付款（详情1）  2.已付款  3.已取消
            if(info.paymentStatus==1){
                // The order object itself is passed on, and the detail screens read its order
                // number and status from it.
                IntentManager.getInstance().setIntentTo(mContext,OrderEnableDetailWaitActivity.class,info);
            }else {
                IntentManager.getInstance().setIntentTo(mContext,OrderEnableDetailActivity.class,info);
            }
        });
        setAdapter(rBaseAdapter,1);
    }

    private void initView(){
        ptrlList.setCanLoadMore(false);
        ptrlList.setCanRefresh(false);
    }
}
