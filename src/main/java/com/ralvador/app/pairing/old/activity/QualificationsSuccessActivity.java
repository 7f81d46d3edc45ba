/*
 * Shows a submission-success screen whose two buttons both close it; the continue button first
 * hands ShopCardEditActivity to IntentManager.setIntentTo.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.tools.IntentManager;

/**
 * 资质提交成功
 */

public class QualificationsSuccessActivity extends BaseActivity implements View.OnClickListener  {

    @Override
    public void init() {
        setContentView(R.layout.activity_qua_commit);
        setTitleValue("提交成功");
        aq.id(R.id.btn_to_main).clicked(this);
        aq.id(R.id.btn_continue).clicked(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_to_main) {
            this.finish();
        } else if (v.getId() == R.id.btn_continue) {
            // Done before finish, so the next screen is requested while this activity is still
            // alive.
            IntentManager.getInstance().setIntentTo(mContext, ShopCardEditActivity.class);
            this.finish();
        }
    }

}
