/*
 * Verifies the user's current phone number with an SMS code before the number can be changed.
 * Tapping the code link requests an SMS through getTCode, and on success startTime disables the
 * link and runs a 60-second countdown. A TimerTask decrements mCheckCount on the timer thread and
 * posts to mTimeHandler, which updates the label on the main thread and calls resetVerifyTv at
 * zero. Submitting a non-empty code calls phoneVerify, which opens UpdatePhoneActivity when the
 * server accepts it, and onDestroy cancels the timer so no ticks outlive the screen.
 */
package com.ralvador.app.pairing.activity;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 验证当前手机号（修改手机号前验证）
 */
public class CheckPhoneActivity extends BaseActivity implements View.OnClickListener {

    private Timer mBackTimer;
    /**
     * Number passed in as the intent's "string" extra; it is shown masked and sent with both
     * requests.
     */
    private String phone;
    private MyBackTimerTask mBackTimerTask;
    /**
     * Seconds left in the countdown; each call to startTime resets it to 60.
     */
    private int mCheckCount = 60;   //验证计数器
    private TextView mGetCodeTv;

    @Override
    public void init() {
        setContentView(R.layout.activity_check_phone);
        setTitleValue("验证当前手机号");
        phone = (String) getIntentFrom("string");
        mGetCodeTv = aq.id(R.id.tv_code).getTextView();

        aq.id(R.id.tv_phone).text(StringUtils.showPhone(phone));
        aq.id(R.id.tv_code).clicked(this);
        aq.id(R.id.btn_commit).clicked(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_code) {
            getTCode();
        } else if (v.getId() == R.id.btn_commit) {
            hideKeyboard(v);
            // Only emptiness is checked here; the format of the code is left to the server.
            String sCode = aq.id(R.id.et_code).getText().toString();
            if (StringUtils.isEmpty(sCode)) {
                showMsg("验证码不能为空");
                return;
            }
            phoneVerify(sCode);
        }
    }

    /**
     * Asks the server to confirm code for phone. Only the result code is checked, and success
     * opens UpdatePhoneActivity without closing this screen.
     */
    private void phoneVerify(final String code) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        AjaxCallback verifyCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (jsonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        IntentManager.getInstance().setIntentTo(mContext, UpdatePhoneActivity.class);
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/user/phone-verify", map, verifyCallback);
    }



    /**
     * Requests an SMS code for phone with type 3. The countdown starts only after a successful
     * response, so a failed request leaves the link enabled for another try.
     */
    private void getTCode() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", 3);
        AjaxCallback smsCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (jsonResult == null) {
                        return;
                    }
                    if (com.ralvador.app.pairing.constants.ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        showMsg("验证码已发送，请注意查收");
                        startTime();
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/sms", map, smsCallback);
    }



    /**
     * Stops and discards both the task and the timer, because a cancelled Timer or TimerTask
     * cannot be scheduled again; startTime then builds fresh ones. It also restores the gray text
     * of the link and enables it.
     */
    private void resetVerifyTv() {
        if (mBackTimerTask != null) {
            mBackTimerTask.cancel();
            mBackTimerTask = null;
        }
        if (mBackTimer != null) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
        mGetCodeTv.setText("获取验证码");
        mGetCodeTv.setTextColor(ResUtils.getResColor(mContext, R.color.text_gray9));
        mGetCodeTv.setEnabled(true);
    }

    /**
     * Created with the activity on the main thread, so it may change the label; messages with what
     * 0 come from the timer task. Example: starting at 60, the label shows 59s after one second,
     * and the 60th tick reaches 0 and calls resetVerifyTv.
     */
    Handler mTimeHandler = new Handler((msg) -> {
        if (msg.what == 0) {
            if (mCheckCount <= 0) {
                resetVerifyTv();
            } else {
                mGetCodeTv.setText("剩余" + mCheckCount + "s");
            }
        }
        return false;
    });

    private void startTime() {
        if (mBackTimer == null) {
            mBackTimer = new Timer();
        }
        if (mBackTimerTask == null) {
            mBackTimerTask = new MyBackTimerTask();
        }
        mCheckCount = 60;
        mGetCodeTv.setTextColor(getResources().getColor(R.color.color_main));
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setText("剩余" + mCheckCount + "s");
        // The first tick comes after one second, then one comes every second, on the timer's own
        // thread.
        mBackTimer.schedule(mBackTimerTask, 1000, 1000);
    }

    class MyBackTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs off the main thread, so it only counts down and leaves the view update to
            // mTimeHandler.
            --mCheckCount;
            mTimeHandler.sendEmptyMessage(0);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks, so the timer sends no more messages after the
        // screen is destroyed.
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
