/*
 * Shows a submission confirmation screen whose two buttons either close it or open
 * ReleaseRequireActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.tools.IntentManager;

public class ShopRequireSuccessActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void init() {
		
		setContentView(R.layout.activity_shop_commit_req);
		setTitleValue("提交成功");
		// Both buttons share this activity's onClick, which dispatches on view id; other ids do
		// nothing.
		aq.id(R.id.btn_to_main).clicked(this);
		aq.id(R.id.btn_continue).clicked(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_to_main){
			//去主页
			finish();	
		}else if(v.getId() == R.id.btn_continue){
			IntentManager.getInstance().setIntentTo(mContext,ReleaseRequireActivity.class);
		}
	}
}
