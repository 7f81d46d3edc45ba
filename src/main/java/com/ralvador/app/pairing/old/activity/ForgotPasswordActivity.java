/*
 * Password-recovery screen that puts an image captcha before the SMS code. It builds request maps
 * and response callbacks for getting a captcha code, asking for an SMS code and saving a new
 * password. It also runs a 60-second countdown on the code button. The phone goes out as an MD5
 * digest from MD5Util under phoneWM, and the SMS map also carries it in plain form. The captcha
 * callback stores the server's code as the tag of mImageVerifyCode and draws it with RxCaptcha
 * while mCommonDialog is open. A successful SMS callback closes that dialog and starts the
 * countdown, which runs as a Timer task feeding a main-thread Handler.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.tools.MD5Util;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.CommonDialog;
import com.ralvador.app.pairing.old.view.RxCaptcha;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Timer         mBackTimer;
    private MyBackTimerTask mBackTimerTask;

    /**
     * Dialog that holds the captcha; the callbacks check isShowing before touching it.
     */
    private CommonDialog mCommonDialog;

    private TextView  mGetCodeTv;
    /**
     * Captcha image view; its tag holds the code most recently received from the server.
     */
    private ImageView mImageVerifyCode;
    private int        mCheckCount = 60;

    /**
     * Created on the main thread so the countdown label changes asked for by the timer thread run
     * there; only message 0 is acted on.
     */
    Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Example: from 60, each one-second tick lowers the count, so the label reads 59s
                // down to 1s, and at 0 the button is restored.
                if (mCheckCount == 0) {
                    resetVerifyTv();
                } else {
                    mGetCodeTv.setText("剩余" + mCheckCount + "s");
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void init() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * On a success result the callback puts phone and password into the intent that started this
     * screen, sets RESULT_OK and closes, so the caller gets the new credentials; both are final
     * because the callback captures them.
     */
    private void save(final String phone, final String password, String code) {
        showProgressDialog();
        Map<String, Object> mMap = new HashMap<String, Object>(3);
        mMap.put("phone", phone);
        mMap.put("password", password);
        mMap.put("code", code);
        AjaxCallback<JSONObject> mJsonCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mBaseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult( Void.class ,StringUtils.toString(object));
                    if (mBaseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(mBaseJSonResult.getResult())) {
                        Intent intent = ForgotPasswordActivity.this.getIntent();
                        intent.putExtra("phone", phone);
                        intent.putExtra("password", password);
                        ForgotPasswordActivity.this.setResult(RESULT_OK, intent);
                        ForgotPasswordActivity.this.finish();
                    } else {
                        showMsg(mBaseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
    }

    /**
     * The map holds only the phone digest, and requireNonNull throws here if MD5Util returned
     * null; on success the reply data is read as a String code and drawn as a captcha.
     */
    private void getTCode(String phone) {
        showProgressDialog();
        Map<String, Object> mMap = new HashMap<String, Object>(1);
        String phoneMd5 = MD5Util.textToMD5L32(phone);
        Objects.requireNonNull(phoneMd5);
        mMap.put("phoneWM", phoneMd5);
        AjaxCallback<JSONObject> mJsonCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mBaseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(String.class, StringUtils.toString(object));
                    if (mBaseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(mBaseJSonResult.getResult())) {
                        String tag = (String) mBaseJSonResult.getData();
                        mImageVerifyCode.setTag(tag);
                        getImageVerifyCodeSuccess(tag) ;

                    } else {
                        showMsg(mBaseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
    }

    /**
     * The map carries the phone as a digest and as plain text, the captcha answer tCode, and type
     * 12 as a string.
     */
    public void getPhoneCode(final String phone, String tCode) {
        showProgressDialog();
        Map<String, Object> map = new HashMap<String, Object>(4);
        String phoneMd5 = MD5Util.textToMD5L32(phone);
        Objects.requireNonNull(phoneMd5);
        map.put("phoneWM", phoneMd5);
        map.put("phone", phone);
        map.put("tCode", tCode);
        map.put("type", "12");
        AjaxCallback<JSONObject> mJsonCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mBaseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult( Void.class ,StringUtils.toString(object));
                    if (mBaseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(mBaseJSonResult.getResult())) {
                        showMsg("短信已成功下发到您的手机");
                        // The captcha dialog is closed only if it is still open, and then the
                        // countdown starts.
                        if (mCommonDialog.isShowing()) {
                            mCommonDialog.dismiss();
                        }
                        startTime() ;

                    } else {
                        showMsg(mBaseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
    }


    /**
     * Draws the code as a 210 by 70 captcha image, four characters long, with two lines over a
     * white background, only while the dialog is open; otherwise nothing is drawn.
     */
    public void getImageVerifyCodeSuccess(String code) {
        if (mCommonDialog.isShowing()) {
            mImageVerifyCode.setTag(code);
            RxCaptcha.build()
                    .backColor(0xFFFFFF)
                    .codeLength(4)
                    .fontSize(60)
                    .lineNumber(2)
                    .size(210, 70)
                    .type(RxCaptcha.TYPE.CHARS)
                    .setCode(code)
                    .into(mImageVerifyCode);
        }
    }




    /**
     * Cancels and drops both timer objects so startTime must build new ones, then re-enables the
     * code button in black.
     */
    private void resetVerifyTv() {
        if (null != mBackTimerTask) {
            mBackTimerTask.cancel();
            mBackTimerTask = null;
        }
        if (null != mBackTimer) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
        mGetCodeTv.setText("获取验证码");
        mGetCodeTv.setTextColor(Color.BLACK);
        mGetCodeTv.setEnabled(true);
    }

    /**
     * Builds the timer and task only when they are absent and shows the starting count at once. It
     * disables the button so the same task cannot be scheduled twice, which Timer rejects. Ticks
     * come one second apart.
     */
    private void startTime() {
        if (null == mBackTimer) {
            mBackTimer = new Timer();
        }
        if (null == mBackTimerTask) {
            mBackTimerTask = new MyBackTimerTask();
        }
        mCheckCount = 60;
        mGetCodeTv.setTextColor(getResources().getColor(R.color.text_gray6));
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setText("剩余" + mCheckCount + "s");
        mBackTimer.schedule(mBackTimerTask, 1000, 1000);
    }

    /**
     * Cancels any running countdown so no label updates are posted after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mBackTimerTask) {
            mBackTimerTask.cancel();
            mBackTimerTask = null;
        }
        if (null != mBackTimer) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
    }

    /**
     * Runs on the timer thread, so it only lowers the count and leaves the label update to
     * mTimeHandler on the main thread.
     */
    class MyBackTimerTask extends TimerTask {
        @Override
        public void run() {
            mCheckCount--;
            mTimeHandler.sendEmptyMessage(0);
        }
    }
}
