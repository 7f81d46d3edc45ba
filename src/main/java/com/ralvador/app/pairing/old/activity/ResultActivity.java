/*
 * Displays a single outcome screen whose title, status, time and description all come from intent
 * extras written by start.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;

import com.ralvador.app.pairing.R;
import com.garleria.base.BaseActivity;

public class ResultActivity extends BaseActivity {
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    /**
     * Packs the four strings under the keys that initViews reads back, so the keys must stay the
     * same on both sides.
     */
    public static void start(Context context, String
            title,
            String status,
            String time,
            String desc) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("status", status);
        intent.putExtra("time", time);
        intent.putExtra("desc", desc);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setTitle(getIntent().getStringExtra("title"));
        tvStatus.setText(getIntent().getStringExtra("status"));
        tvTime.setText(getIntent().getStringExtra("time"));
        tvDesc.setText(getIntent().getStringExtra("desc"));
    }

    /**
     * Nothing is fetched here, because all the content arrives through the intent.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public int getResId() {
        return R.layout.activity_result;
    }
}
