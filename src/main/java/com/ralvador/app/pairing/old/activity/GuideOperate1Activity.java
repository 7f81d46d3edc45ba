/*
 * Shows a single full-screen operation guide layout under a transparent status bar; tapping its
 * button opens NewMainActivity and finishes this screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.tools.StatusBarUtils;
import com.zhy.autolayout.AutoLayoutActivity;

public class GuideOperate1Activity extends AutoLayoutActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar theme is applied before setContentView, and the transparent colour only
        // on API 21 and above, where setStatusBarColor exists.
        StatusBarUtils.setStatusTheme(this,false,true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_guide_operate);

        ImageView bt_guide = findViewById(R.id.bt_guide);
        bt_guide.setOnClickListener(view -> {
            // Finishing after starting the next screen removes the guide from the back stack, so
            // back does not return to it.
            startActivity(new Intent(GuideOperate1Activity.this, NewMainActivity.class));
            finish();
        });

    }



}
