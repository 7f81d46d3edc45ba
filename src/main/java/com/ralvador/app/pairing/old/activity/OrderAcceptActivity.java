/*
 * Shows the result screen after an order passes acceptance, using the shared order result layout.
 * init reads the order id from the intent extra "int". One button closes the screen; the other
 * opens AppraiseActivity with that id and then closes this screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.tools.IntentManager;

//验收合格
public class OrderAcceptActivity extends BaseActivity implements View.OnClickListener {

	private Integer orderId;

	@Override
	public void init() {
		setContentView(R.layout.activity_order_result);
		setTitleValue("操作完成");
		// The cast throws ClassCastException if the stored extra is not an Integer.
		orderId = (Integer) getIntentFrom("int");
		aq.id(R.id.btn_no).text("返回订单列表").clicked(this);
		aq.id(R.id.btn_yes).text("立即评价").clicked(this);
		aq.id(R.id.tv_about_us).text("订单验收通过");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_no) {
			finish();
		} else if (v.getId() == R.id.btn_yes) {
			// Finishes after starting the appraisal screen, so this result screen is not returned
			// to from there.
			IntentManager.getInstance().setIntentTo(mContext, AppraiseActivity.class, orderId);
			finish();
		}
	}

}
