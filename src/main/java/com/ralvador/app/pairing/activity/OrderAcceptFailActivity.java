/*
 * Result page for an order that failed acceptance, reusing the result layout with the failure
 * logo, the left button hidden and the right button relabelled to close the page.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;

public class OrderAcceptFailActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void init() {
        setContentView(R.layout.activity_order_result);
        this.setTitleValue("操作完成");
        this.aq.id(R.id.logo).image(R.mipmap.img_order_not);
        // With btn_no gone, btn_yes is the only click handled.
        this.aq.id(R.id.btn_no).visibility(View.GONE);
        this.aq.id(R.id.btn_yes).text("返回订单列表").clicked(this);
        this.aq.id(R.id.tv_about_us).text("订单验收未通过");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_yes) {
            this.finish();
        }
    }
}
