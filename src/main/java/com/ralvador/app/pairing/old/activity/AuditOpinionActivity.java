/*
 * Shows the result of a failed audit. The status row is always the red rejection label, while the
 * time row and description text come from the "time" and "desc" extras set by start(). loadData is
 * empty, so no request is made.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.view.HorizontalItemView;
import com.garleria.base.BaseActivity;

public class AuditOpinionActivity extends BaseActivity {

    private static final String TAG = "AuditOpinionActivity";
    @BindView(R.id.item_time)
    HorizontalItemView item_time;
    @BindView(R.id.item_status)
    HorizontalItemView item_status;
    @BindView(R.id.tv_review_status)
    TextView tv_status;

    /**
     * @param time 时间
     * @param desc 内容
     */
    public static void start(Context context, String time, String desc) {
        Intent intent = new Intent(context, AuditOpinionActivity.class);
        intent.putExtra("time", time);
        intent.putExtra("desc", desc);

        context.startActivity(intent);
    }

    @Override
    public int getResId() {
        return R.layout.activity_audit_opinion;
    }

    @Override
    protected void initViews() {
        setTitle("审核意见");
        // The status text and color are fixed and do not depend on the extras.
        item_status.setStatus("审核未通过", Color.parseColor("#F32424"));

        String time = getIntent().getStringExtra("time");
        // Both extras are logged at error level before being shown; a missing extra arrives as
        // null.
        Log.e(TAG, "time:" + time);
        item_time.setStatus(time, Color.parseColor("#333333"));

        String desc = getIntent().getStringExtra("desc");
        Log.e(TAG, "desc:" + desc);
        tv_status.setText(desc);

    }

    @Override
    protected void loadData() {

    }
}
