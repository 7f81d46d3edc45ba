/*
 * Shows the deactivation result text passed in as a string extra, which LogoutActivity fills from
 * the server's message. Pressing the button sends the user to NewMainActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.tools.IntentManager;

/**
 * 账号注销结果
 */
public class LogoutSuccessActivity extends BaseActivity implements  View.OnClickListener{

    @Override
    public void init() {
      setContentView(R.layout.activity_logout_ok);
      setTitleValue("账号注销");
        String logout= (String) getIntentFrom("string");
      aq.id(R.id.tv_about_us).text(logout);
      aq.id(R.id.btn_logout).clicked(this);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_logout) {
            // Going to the main screen is the only action this screen offers.
            IntentManager.getInstance().setIntentTo(mContext,NewMainActivity.class);
        }

    }



}
