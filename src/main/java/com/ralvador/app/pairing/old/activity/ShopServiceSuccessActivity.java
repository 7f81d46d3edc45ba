/*
 * Confirmation screen shown after a service is submitted. init sets the layout and title and
 * routes both buttons to onClick. There btn_to_main closes this activity, while btn_continue opens
 * ReleaseServiceActivity without finishing this one.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.tools.IntentManager;

/**
*
* @description: 发布服务成功后的提示页
 *
*/
public class ShopServiceSuccessActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void init() {
        setContentView(R.layout.activity_shop_commit_service);
        setTitleValue("提交成功");
        aq.id(R.id.btn_to_main).clicked(this);
        aq.id(R.id.btn_continue).clicked(this);
    }

    @Override public void onClick(View view) {
        if (view.getId()==R.id.btn_to_main)
        {
            finish();
        }
        else if (view.getId()==R.id.btn_continue)
            IntentManager.getInstance().setIntentTo(mContext,ReleaseServiceActivity.class);
    }
}
