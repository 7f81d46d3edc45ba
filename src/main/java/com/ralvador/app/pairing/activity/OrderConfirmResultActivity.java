/*
 * Shows the result of confirming or abandoning an order: an "int" extra of 1 shows the abandoned
 * message and any other value shows the confirmed message. Its single button closes the screen.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;

public class OrderConfirmResultActivity extends BaseActivity implements View.OnClickListener {

    private Integer status;

    @Override
    public void init() {
        setContentView(R.layout.activity_order_result);
        setTitleValue("操作完成");
        status = (Integer) getIntentFrom("int");
        // Only the return button stays visible, and it just closes this screen.
        aq.id(R.id.btn_no).visibility(View.GONE);
        aq.id(R.id.btn_yes).text("返回订单列表").clicked(this);
        aq.id(R.id.tv_about_us).text(status == 1?"已放弃订单":"已确认订单");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_yes){
            finish();
        }
    }
}
