/*
 * Result page shown after an order passes acceptance: "返回订单列表" just closes it, while "立即评价" opens
 * AppraiseActivity with the order id received under "int" and then closes.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.tools.IntentManager;

public class OrderAcceptActivity extends BaseActivity implements View.OnClickListener {

    private Integer orderId;

    @Override
    public void init() {
        setContentView(R.layout.activity_order_result);
        this.setTitleValue("操作完成");
        // The id is not used on this page; it is only forwarded to AppraiseActivity.
        this.orderId = this.getIntentFrom("int");
        this.aq.id(R.id.btn_no).text("返回订单列表").clicked(this);
        this.aq.id(R.id.btn_yes).text("立即评价").clicked(this);
        this.aq.id(R.id.tv_about_us).text("订单验收通过");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_no) {
            this.finish();
        } else if (v.getId() == R.id.btn_yes) {
            IntentManager.getInstance().setIntentTo(this.mContext, AppraiseActivity.class, this.orderId);
            this.finish();
        }
    }
}
