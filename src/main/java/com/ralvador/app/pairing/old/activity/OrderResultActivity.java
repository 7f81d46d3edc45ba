/*
 * Shows the outcome of an order action and picks its content from the "status" extra. Status 1
 * shows the refused image and text, hides the secondary button and relabels the primary one. Any
 * other status keeps the layout's own content with both buttons active.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;

/**
 * 订单结果
 */
public class OrderResultActivity extends BaseActivity implements View.OnClickListener {

    private Integer orderId;
    private Integer status;

    @Override
    public void init() {
        this.setContentView(R.layout.activity_order_result);
        this.setTitleValue("操作完成");

        orderId = (Integer) this.getIntentFrom("orderId");
        status = (Integer) this.getIntentFrom("status");
        if (status == 1) {
            aq.id(R.id.logo).image(R.mipmap.img_order_not);
            aq.id(R.id.tv_about_us).text("您已拒绝接单");
            aq.id(R.id.btn_no).visibility(View.GONE);
            aq.id(R.id.btn_yes).text("返回订单列表").clicked(this);

        } else {
            aq.id(R.id.btn_no).clicked(this);
            aq.id(R.id.btn_yes).clicked(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_no) {
            finish();
        } else if (view.getId() == R.id.btn_yes) {
            // Only status 2 returns RESULT_OK to the caller before closing; every other status
            // finishes without setting a result.
            if (status == 2) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }


}
