/*
 * Confirmation screen after a submission; init wires both buttons to onClick, where one closes the
 * screen and the other opens ReleaseServiceActivity.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.tools.IntentManager;

public class ShopServiceSuccessActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_commit_service);
        setTitleValue("提交成功");

        aq.id(R.id.btn_to_main).clicked(this);
        aq.id(R.id.btn_continue).clicked(this);
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.btn_to_main ){
            // finish closes only this screen and returns to the activity below it on the back
            // stack.
            finish();
        } else if (v.getId() == R.id.btn_continue){
            IntentManager.getInstance().setIntentTo(mContext, ReleaseServiceActivity.class);
        }
    }
}
