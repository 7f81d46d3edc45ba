/*
 * Confirmation screen shown after a service or requirement is saved. It reads the type from the
 * launching intent and clears the user's draft flag. It then shows a matching success message and
 * offers either closing or publishing another of the same type.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.tools.IntentManager;

/**
 * 设置成功
 *
 */

public class ShopEditOkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 2 means requirement; any other value is treated as service both in the message and in the
     * continue target.
     */
    private int type = 1;//1服务，2需求

    /**
     * 初始化
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_shop_commit);
        setTitleValue("设置成功");
        /**
         *  获取数据
         */
        type = (int)getIntentFrom("int");
        // Resets the shared in-memory user info, so any code that reads draftStatus afterwards
        // sees no pending draft.
        MyApplication.getInstance().getUserInfo().draftStatus = 0;

        aq.id(R.id.ok_tip).text(String.format(getString(R.string.shop_ok_tip),type == 2 ? "需求" : "服务"));
        /**
         * 事件
         */
        aq.id(R.id.btn_to_main).clicked(this);
        aq.id(R.id.btn_continue).clicked(this);
    }

    @Override
    public void onClick(View view) {
        /**
         * 事件
         */
        if (view.getId() == R.id.btn_to_main) {
            finish();

        } else if (view.getId() == R.id.btn_continue) {
            // Opens the publish screen matching type (services get extra "1"), then finishes so
            // Back does not return to this confirmation.
            if (type == 2) {
                IntentManager.getInstance().setIntentTo(mContext, ReleaseRequireActivity.class);
            } else {
                IntentManager.getInstance().setIntentTo(mContext, ReleaseServiceActivity.class,"1");
            }
            finish();
        }
    }
}
