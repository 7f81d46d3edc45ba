/*
 * Holds the parts of a password-reset screen that uses an image captcha and an SMS code. Each
 * request method puts its parameters in a map and builds a callback that dismisses the progress
 * dialog and reports failures with the server's info. When a captcha text arrives, it is stored as
 * the image view's tag and drawn by RxCaptcha while the dialog is showing. A successful SMS
 * request closes the dialog and starts a 60-second countdown driven by a Timer and a main-thread
 * Handler. A successful save returns the phone and password to the caller through setResult.
 */
package com.ralvador.app.pairing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.tools.MD5Util;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.view.CommonDialog;
import com.ralvador.app.pairing.view.RxCaptcha;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 忘记密码界面
 */

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImageVerifyCode;
    private TextView mGetCodeTv;
    /**
     * Seconds left in the countdown; startTime sets it to 60 and each tick subtracts one.
     */
    private int mCheckCount = 60;
    private Timer mBackTimer;
    private MyBackTimerTask mBackTimerTask;
    /**
     * The captcha dialog; getPhoneCode's callback and getImageVerifyCodeSuccess call isShowing on
     * it, so it has to be assigned before either runs.
     */
    private CommonDialog mCommonDialog;

    /**
     * Created during field initialization, so it uses the looper of the thread that builds the
     * activity; that lets tick messages posted from the Timer thread update the text view.
     */
    Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mCheckCount == 0) {
                    resetVerifyTv();
                } else {
                    mGetCodeTv.setText("剩余" + mCheckCount + "s");
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 重设密码，成功后关闭本界面，并通过setResult将手机号和密码返回
     */
    private void save(final String phone, final String passWord, String tCode) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>(3);
        params.put("phone", phone);
        params.put("password", passWord);
        params.put("code", tCode);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // Reuses the launching intent as the result, so any extras it already
                        // carried go back to the caller along with phone and password.
                        Intent intent=getIntent();
                        intent.putExtra("phone",phone);
                        intent.putExtra("password",passWord);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
    }

    /**
     * 获取图形验证码
     */
    private void getTCode(String phone) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>(1);
        // The phone is sent as its MD5 digest from MD5Util; requireNonNull throws
        // NullPointerException if that helper returns null.
        params.put("phoneWM", Objects.requireNonNull(MD5Util.textToMD5L32(phone)));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(String.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        String tCode = (String) result.getData();
                        // The captcha text is kept as the image view's tag, and
                        // getImageVerifyCodeSuccess sets the same tag again before drawing.
                        mImageVerifyCode.setTag(tCode);
                        getImageVerifyCodeSuccess(tCode);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
    }

    /**
     * 获取手机验证码，忘记密码用type 12
     */
    public void getPhoneCode(String phone, String tCode) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>(4);
        // Sends both the MD5 digest and the plain phone, together with the captcha text the user
        // typed.
        params.put("phoneWM", Objects.requireNonNull(MD5Util.textToMD5L32(phone)));
        params.put("phone", phone);
        params.put("tCode", tCode);
        params.put("type", "12");
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("短信已成功下发到您的手机");
                        // Closes the captcha dialog only if it is still open, then starts the
                        // countdown.
                        if (mCommonDialog.isShowing()) {
                            mCommonDialog.dismiss();
                        }
                        startTime();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
    }

    public void getImageVerifyCodeSuccess(String tCode) {
        // Draws only while the dialog is showing; otherwise the code is just stored as the tag and
        // no image changes.
        if (mCommonDialog.isShowing()) {
            mImageVerifyCode.setTag(tCode);
            // Renders tCode as a 210 by 70 character image with two noise lines, font size 60 and
            // background 0xffffff.
            RxCaptcha.build()
                    .backColor(0xffffff)
                    .codeLength(4)
                    .fontSize(60)
                    .lineNumber(2)
                    .size(210, 70)
                    .type(RxCaptcha.TYPE.CHARS)
                    .setCode(tCode)
                    .into(mImageVerifyCode);
        }
    }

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
        // Restores black text, in place of the gray used while counting down.
        mGetCodeTv.setTextColor(Color.BLACK);
        mGetCodeTv.setEnabled(true);
    }

    private void startTime() {
        // Existing timer objects are reused; resetVerifyTv and onDestroy null them so a fresh pair
        // is built after cancelling.
        if (mBackTimer == null) {
            mBackTimer = new Timer();
        }
        if (mBackTimerTask == null) {
            mBackTimerTask = new MyBackTimerTask();
        }

        mCheckCount = 60;
        mGetCodeTv.setTextColor(getResources().getColor(R.color.text_gray6));
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setText("剩余" + mCheckCount + "s");
        // First tick after one second, then one each second, so the button becomes enabled again
        // about 60 seconds after the code is sent.
        mBackTimer.schedule(mBackTimerTask, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the task and the timer so no tick reaches the handler after the activity is
        // destroyed.
        if (mBackTimerTask != null) {
            mBackTimerTask.cancel();
            mBackTimerTask = null;
        }
        if (mBackTimer != null) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void onClick(View v) {
    }

    class MyBackTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread; the count changes here, and the display change goes
            // through message 0 to mTimeHandler.
            mCheckCount--;
            mTimeHandler.sendEmptyMessage(0);
        }
    }
}
