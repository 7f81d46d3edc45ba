/*
 * Runs a password-reset screen where the user gets an SMS code for a phone number and then submits
 * the phone, a new password typed twice, and the code. Clicks go through onClick, which checks the
 * input. It then either asks for an SMS code with getTCode or starts a two-step chain. In that
 * chain getPwdKey first gets a key from the server, whose value AES-encrypts the phone and
 * password, and then forgetPwd sends the reset request. The phone, code, password and key are kept
 * in fields so each callback can pass them to the next request. Once a code is sent, a Timer task
 * and a main-thread Handler lock the code button for a 60-second countdown.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.PassWordKeyInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.tools.encrypt.AesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
    private TextView  mGetCodeTv;
    /**
     * Filled from the form in onClick and read later by the request methods and their callbacks,
     * so they hold the values from the most recent click.
     */
    private String    phone, smsCode, password;
    /**
     * AES-encrypted phone and password, set in the getPwdKey callback and sent by forgetPwd.
     */
    private String    phoneAes, pwdAes;

    private Timer         mBackTimer;
    private MyBackTimerTask mBackTimerTask;
    /**
     * Seconds left in the lockout; the timer thread lowers it and the handler reads it, and
     * startTime sets it back to 60 before each countdown.
     */
    private int        mCheckCount = 60;

    /**
     * Key reply from the server; forgetPwd reads its key field, so forgetPwd must run only after
     * getPwdKey has stored it.
     */
    private PassWordKeyInfo passWordKeyInfo;

    /**
     * Created on the main thread so that label updates asked for by the timer thread run there;
     * only message 0 is acted on.
     */
    Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Example: startTime sets 60, each tick lowers it by one, so the label reads 59s,
                // 58s and so on; on the sixtieth tick, about 60 seconds in, the count reaches 0
                // and the button is restored.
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
         setStatusBarColor(R.color.white,2);
        setContentView(R.layout.activity_forget);
        aq.id(R.id.btn_ok).clicked(this).text("确定修改") ;

        aq.id(R.id.img_back).clicked(this) ;

        mGetCodeTv = aq.id(R.id.bt_verification)
                .clicked(this)
                .getTextView() ;


        // Each eye checkbox switches its password field between visible and masked text; the
        // cursor is then put back at the end so typing carries on after the existing characters.
        aq.id(R.id.iv_pwd_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            EditText editText = aq.id(R.id.et_psd).getEditText() ;
            if (isChecked) {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }

            editText.setSelection(editText.length());
        });

        aq.id(R.id.iv_login_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            EditText editText = aq.id(R.id.et_psd_again).getEditText() ;

            if (isChecked) {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            editText.setSelection(editText.length());
        });

    }

    /**
     * Asks Api.sms to send a code, with type 2, to the phone read at the last code-button click;
     * only a success result starts the countdown, and any other result shows the server's info
     * text.
     */
    private void getTCode(){
        showProgressDialog();
        Map<String,Object> mMap = new HashMap<String, Object>();
        mMap.put("phone",phone) ;
        mMap.put("type",2) ;

        AjaxCallback<JSONObject> mJsonCallback = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                // A null object means no JSON reply came back and a generic network message is
                // shown; a reply that cannot be parsed returns silently after the progress dialog
                // is closed.
                if (object != null) {
                    BaseJSonResult mBaseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult( Void.class ,StringUtils.toString(object));
                    if (mBaseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(mBaseJSonResult.getResult())) {
                        showMsg("验证码已发送，请注意查收");
                        startTime() ;
                    } else {
                        showMsg(mBaseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.sms, mMap, mJsonCallback) ;
    }

    @Override
    public void onClick(View v) {
            if(v.getId() ==R.id.btn_ok){
                phone = aq.id(R.id.et_phone).getText().toString() ;
                smsCode = aq.id(R.id.et_code).getText().toString() ;
                password = aq.id(R.id.et_psd).getText().toString() ;

                // Checks run in this order and stop at the first failure: empty phone, empty
                // password, empty code, bad phone format, short password, mismatch. Example: a
                // full form with password abc12 passes the first four checks and stops at the
                // length check, since 5 < 6.
                if (StringUtils.isEmpty(phone)) {
                    showMsg("请输入手机号");
                    return;
                }
                if (StringUtils.isEmpty(password)) {
                    showMsg("请输入新密码");
                    return;
                }

                if (StringUtils.isEmpty(smsCode)) {
                    showMsg("请输入手机验证码");
                    return;
                }

                if (StringUtils.isNotMobileNO(phone)) {
                    showMsg("请输入正确的手机号");
                    return;
                }

                if (password.length() < 6) {
                    showMsg("密码应为不少于6位字母数字组合");
                    return;
                }

                if (!password.equals(aq.id(R.id.et_psd_again).getText().toString())) {
                    showMsg("两次输入的密码不一致");
                    return;
                }

                // Every check has passed; the reset starts by fetching the key, and forgetPwd runs
                // only from that callback.
                getPwdKey() ;
            }else if(v.getId() == R.id.bt_verification){
                // A code needs only the phone, so the password fields are not checked on this
                // path.
                phone = aq.id(R.id.et_phone).getText().toString() ;

                if (StringUtils.isEmpty(phone)) {
                    showMsg("请输入手机号");
                    return;
                }

                if (StringUtils.isNotMobileNO(phone)) {
                    showMsg("请输入正确的手机号");
                    return;
                }

                getTCode() ;

            }else if (v.getId() == R.id.img_back){
                finish() ;
            }
    }

    /**
     * Asks Api.user_pwdkey for a key with no parameters. On success it stores the reply, encrypts
     * the phone and password from the last confirm click with its value, and calls forgetPwd. On
     * any failure no reset request is sent.
     */
    private void getPwdKey() {
        showProgressDialog();
        HashMap<String, Object> mMap = new HashMap<>();
        AjaxCallback<JSONObject> mJsonCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mBaseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(PassWordKeyInfo.class, StringUtils.toString(object));
                    if (mBaseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(mBaseJSonResult.getResult())) {
                        passWordKeyInfo = (PassWordKeyInfo) mBaseJSonResult.getData();
                        phoneAes = AesUtil.encryptStrWithAes(phone, passWordKeyInfo.value);
                        pwdAes = AesUtil.encryptStrWithAes(password, passWordKeyInfo.value);
                        forgetPwd() ;
                    } else {
                        showMsg(mBaseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.user_pwdkey, mMap, mJsonCallback);
    }

    /**
     * Sends the encrypted phone and password, the key name from getPwdKey and the SMS code, which
     * goes unencrypted.
     */
    private void forgetPwd() {
        showProgressDialog();
        Map<String, Object> mMap = new HashMap<>();
        mMap.put("phone",phoneAes) ;
        mMap.put("passwd",pwdAes) ;
        mMap.put("key",passWordKeyInfo.key) ;
        mMap.put("code",smsCode) ;

        AjaxCallback<JSONObject> mJsonCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mBaseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (mBaseJSonResult == null) {
                        return;
                    }
                    // Success needs both the result code and the succeed flag; the screen then
                    // closes, and otherwise the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(mBaseJSonResult.getResult()) && mBaseJSonResult.getSucceed()) {
                        showMsg("密码修改成功，请重新登录");
                        finish();
                    } else {
                        showMsg(mBaseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.forget_pwd, mMap, mJsonCallback);
    }
    /**
     * Cancels and drops both timer objects so startTime builds new ones next time, then re-enables
     * the code button in its normal color.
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
        mGetCodeTv.setTextColor(ResUtils.getResColor(mContext, R.color.color_main_new));
        mGetCodeTv.setEnabled(true);
    }


    /**
     * Builds the timer and task only when they are absent and shows the starting count at once. It
     * disables the button so a second tap cannot schedule the same task again, which Timer
     * rejects. The first tick comes after one second and then one comes every second.
     */
    private void startTime() {
        if (null == mBackTimer) {
            mBackTimer = new Timer();
        }
        if (null == mBackTimerTask) {
            mBackTimerTask = new MyBackTimerTask();
        }
        mCheckCount = 60;
        mGetCodeTv.setTextColor(getResources().getColor(R.color.text_gray9));
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setText("剩余" + mCheckCount + "s");
        mBackTimer.schedule(mBackTimerTask, 1000, 1000);
    }

    /**
     * Cancels any running countdown so the timer thread stops posting label updates after the
     * screen is gone.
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
     * Runs on the timer's own thread, so it only changes the count and leaves all view work to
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
