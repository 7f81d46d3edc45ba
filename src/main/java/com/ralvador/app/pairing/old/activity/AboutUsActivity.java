/*
 * Shows the static about-us layout under an empty title through BaseActivity's init hook.
 */
package com.ralvador.app.pairing.old.activity;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {
    @Override
    public void init() {
    setContentView(R.layout.activity_about_us);
        setTitleValue("");
    }
}
