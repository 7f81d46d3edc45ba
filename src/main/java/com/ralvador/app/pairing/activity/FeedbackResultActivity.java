/*
 * Shows a fixed feedback confirmation layout whose continue button just finishes the activity.
 */
package com.ralvador.app.pairing.activity;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;

/**
 * 问题反馈
 */
public class FeedbackResultActivity extends BaseActivity {

    @Override
    public void init() {
        setContentView(R.layout.activity_feedback_ok);
        setTitleValue("问题反馈");
        aq.id(R.id.btn_continue).clicked(v -> {
            finish();
        });
    }


}
