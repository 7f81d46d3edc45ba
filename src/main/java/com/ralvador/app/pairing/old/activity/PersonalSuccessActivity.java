/*
 * Shows a submit-success screen whose button counts down and then closes both this activity and
 * ServicePersonalChannelActivity. A Timer decrements mCheckCount every second off the main thread
 * and sends message 0 to mTimeHandler. The handler updates the button text, or finishes when the
 * count reaches 0. onDestroy cancels the timer task and the timer.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.androidquery.AQuery;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.tools.AppManager;

import java.util.Timer;
import java.util.TimerTask;

public class PersonalSuccessActivity extends BaseActivity implements View.OnClickListener {

    private Timer mBackTimer;
    private MyBackTimerTask mBackTimerTask;
    /**
     * startTime replaces this starting value with 3.
     */
    private int mCheckCount = 60;
    /**
     * Created with the looper of the thread that builds the activity. The Timer thread therefore
     * never touches views directly.
     */
    Handler mTimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mCheckCount == 0) {
                    //找到指定Activity，并将其关闭
                    AppManager.getInstance().finishActivity(ServicePersonalChannelActivity.class);
                    finish();
                } else {
                    //刷新显示信息
                    aq.id(R.id.btn_ok).text("返回个人中心(" + mCheckCount + "S)");
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void init() {
        setContentView(R.layout.activity_personal_commit);
        setTitleValue("提交成功");
        aq.id(R.id.btn_ok).clicked(this);
        startTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                finish();
                break;

            default:
                break;
        }

    }

    private void startTime() {
        if (mBackTimer == null) {
            mBackTimer = new Timer();
        }
        if (mBackTimerTask == null) {
            mBackTimerTask = new MyBackTimerTask();
        }
        // Starting at 3, ticks at 1, 2 and 3 seconds show 2, 1 and then 0. So the screen closes
        // about 3 seconds after init.
        mCheckCount = 3;
        aq.id(R.id.btn_ok).text("返回个人中心(" + mCheckCount + "S)");
        mBackTimer.schedule(mBackTimerTask, 1000, 1000);
    }

    class MyBackTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread. Only the counter changes here, and the view update is
            // posted to the handler.
            mCheckCount -= 1;
            mTimeHandler.sendEmptyMessage(0x0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks, so no messages arrive for an activity that has been destroyed.
        if (mBackTimerTask != null) {
            mBackTimerTask.cancel();
            mBackTimerTask = null;
        }
        if (mBackTimer != null) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
    }
}
