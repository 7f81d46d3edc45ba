/*
 * Shows the about-us screen from its layout, with an empty title bar value.
 */
package com.ralvador.app.pairing.activity;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {


    @Override
    public void init() {
        setContentView(R.layout.activity_about_us);
        setTitleValue("");
    }
}
