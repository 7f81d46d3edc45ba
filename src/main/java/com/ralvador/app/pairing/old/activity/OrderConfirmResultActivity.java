/*
 * Result screen shown after an order action: the "int" extra picks the message, 1 giving the first
 * text and any other value the second. The one visible button closes the screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;

public class OrderConfirmResultActivity extends BaseActivity implements View.OnClickListener {
    private Integer status;

    @Override
    public void init() {
        setContentView(R.layout.activity_order_result);
        setTitleValue("操作完成");

        status = (Integer) getIntentFrom("int");

        // Only one button is kept, and it closes the screen.
        aq.id(R.id.btn_no).visibility(View.GONE);
        aq.id(R.id.btn_yes).text("返回订单列表").clicked(this);

        aq.id(R.id.tv_about_us).text(status == 1 ? "已放弃订单" : "已确认订单");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                finish();
                break;
        }
    }
}
