/*
 * Shows the failed-acceptance variant of the order result layout. It swaps in the "not passed"
 * logo, hides btn_no and relabels btn_yes as a return to the order list, which simply finishes.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;

//验收未通过
public class OrderAcceptFailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void init() {
		setContentView(R.layout.activity_order_result);
		setTitleValue("操作完成");
		aq.id(R.id.logo).image(R.mipmap.img_order_not);
		// Hiding btn_no leaves btn_yes as the only way forward, and onClick handles only that id.
		aq.id(R.id.btn_no).visibility(View.GONE);
		aq.id(R.id.btn_yes).text("返回订单列表").clicked(this);
		aq.id(R.id.tv_about_us).text("订单验收未通过");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_yes) {
			finish();
		}
	}

}
