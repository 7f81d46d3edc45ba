/*
 * Confirms that a shop setup was saved: it clears the user's draft status and words the tip for a
 * requirement when the intent extra is 2, otherwise for a service.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.tools.IntentManager;

public class ShopEditOkActivity extends BaseActivity implements View.OnClickListener {

    private int type = 1;

    @Override
    public void init() {
        setContentView(R.layout.activity_shop_commit);
        setTitleValue("设置成功");
        // Extra 2 means requirement; any other value is treated as service, both here and in
        // onClick.
        type = (int) getIntentFrom("int");
        MyApplication.getInstance().userInfo.draftStatus = 0;
        aq.id(R.id.ok_tip).text(String.format(getString(R.string.shop_ok_tip), type == 2 ? "需求" : "服务"));
        aq.id(R.id.btn_to_main).clicked(this);
        aq.id(R.id.btn_continue).clicked(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_to_main) {
            finish();
        } else if (view.getId() == R.id.btn_continue) {
            // Continue opens the matching release screen and then closes this one, so going back
            // does not return here.
            if (type == 2) {
                IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, ReleaseServiceActivity.class, "1");
            }
            finish();
        }
    }
}
