/*
 * Shows a feedback confirmation layout whose continue button just finishes the activity and
 * returns to the previous screen.
 */
package com.ralvador.app.pairing.old.activity;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;

public class FeedbackResultActivity extends BaseActivity {

    @Override
    public void init() {
        setContentView(R.layout.activity_feedback_ok);
        setTitleValue("问题反馈");
        aq.id(R.id.btn_continue).clicked(view -> finish());
    }
}
