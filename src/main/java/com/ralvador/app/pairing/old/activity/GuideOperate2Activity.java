/*
 * Shows the activity_guide_operate2 layout under a transparent status bar; its button moves on to
 * GuideOperate3Activity and finishes this screen, so the guide steps only go forward.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.tools.StatusBarUtils;
import com.zhy.autolayout.AutoLayoutActivity;

public class GuideOperate2Activity extends AutoLayoutActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusTheme(this,false,true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_guide_operate2);

        ImageView bt_guide = findViewById(R.id.bt_guide);
        bt_guide.setOnClickListener(view -> {
            // Finishing here means back from the next step skips this screen.
            startActivity(new Intent(GuideOperate2Activity.this, GuideOperate3Activity.class));
            finish();
        });

    }



}
