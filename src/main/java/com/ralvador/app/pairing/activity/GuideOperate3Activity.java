/*
 * Shows the activity_guide_operate3 screen under a transparent status bar. Tapping bt_guide opens
 * IndexActivity and finishes this screen, closing the guide chain.
 */
package com.ralvador.app.pairing.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.tools.StatusBarUtils;
import com.zhy.autolayout.AutoLayoutActivity;

public class GuideOperate3Activity extends AutoLayoutActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置状态栏颜色
        StatusBarUtils.setStatusTheme(GuideOperate3Activity.this, false, true);
        // setStatusBarColor exists only from API 21, hence the Lollipop check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_guide_operate3);
        ImageView button = findViewById(R.id.bt_guide);
        button.setOnClickListener(view -> {
            Intent intent = new Intent(GuideOperate3Activity.this, IndexActivity.class);
            startActivity(intent);
            finish();
        });
    }
}
