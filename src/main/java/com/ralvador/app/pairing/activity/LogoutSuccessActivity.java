/*
 * Shows the account-cancellation message passed in as the "string" intent extra, and opens
 * IndexActivity when the button is pressed.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.tools.IntentManager;

/**
 *  账号注销结果
 */

public class LogoutSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void init() {
        setContentView(R.layout.activity_logout_ok);
        setTitleValue("账号注销");
        String info= (String) getIntentFrom("string");
        aq.id(R.id.tv_about_us).text(info);
        aq.id(R.id.btn_logout).clicked(this);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_logout) {
            IntentManager.getInstance().setIntentTo(mContext, IndexActivity.class);
        }
    }

}
