/*
 * Shows the system settings screen, titled and with a transparent action bar. switch1 and switch2
 * are bound from the layout, and loadData is empty.
 */
package com.ralvador.app.pairing.newest.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import butterknife.BindView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ralvador.app.pairing.R;
import com.garleria.base.BaseActivity;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SystemSettingActivity.class));
    }

    @BindView(R.id.switch_1)
    SwitchMaterial switch1;
    @BindView(R.id.switch_2)
    SwitchMaterial switch2;

    @Override
    protected void initViews() {
        setTitle("系统设置");
        setActionBarBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void loadData() {


    }

    @Override
    public int getResId() {
        // Layout that holds switch_1 and switch_2.
        return R.layout.activity_system_setting;
    }
}
