/*
 * Runs the phone sign-up screen in two chained steps. The verification button checks the phone
 * number, requests an SMS code and starts a 60-second countdown on that button. Submitting checks
 * all fields, fetches a password key, AES-encrypts the phone and password with that key's value,
 * and then posts the registration with the key and the SMS code. On success it stores the refresh
 * token, puts the returned user on the application singleton and opens the identity-choice screen.
 * The countdown uses a Timer thread that decrements a shared counter and posts to a main-thread
 * Handler, which redraws or resets the button.
 */
package com.ralvador.app.pairing.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.PassWordKeyInfo;
import com.ralvador.app.pairing.bean.UserInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.tools.encrypt.AesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private Timer mBackTimer;

    private MyBackTimerTask mBackTimerTask;

    /**
     * Seconds left in the countdown. The Timer thread decrements it and the Handler reads it on
     * the main thread; startTime sets it back to 60.
     */
    private int mCheckCount = 60;

    private TextView mGetCodeTv;

    /**
     * The phone and password are captured at submit time and read later inside the getPwdKey
     * callback, so they must be set before getPwdKey is called.
     */
    private String phone;

    private String password;

    /**
     * Encrypted forms produced in the getPwdKey callback and consumed by register.
     */
    private String phoneAes;
    private String pwdAes;

    private String smsCode;

    /**
     * Supplies value, used as the AES key for both fields, and key, which register sends alongside
     * the encrypted values.
     */
    private PassWordKeyInfo passWordKeyInfo;

    @Override
    public void init() {
        setContentView(R.layout.activity_register);
        setTitleValue("注册");

        aq.id(R.id.btn_xy).clicked(this);
        aq.id(R.id.btn_ys).clicked(this);
        aq.id(R.id.btn_login).clicked(this);

        mGetCodeTv = aq.id(R.id.bt_verification).clicked(this).getTextView();

        CheckBox cb = aq.id(R.id.iv_login_eye).getCheckBox();
        // Shows the password when checked and masks it when unchecked.
        cb.setOnCheckedChangeListener((compoundButton, b) -> {
            EditText et_psd = aq.id(R.id.et_psd).getEditText();
            if (b) {
                et_psd.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                et_psd.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            et_psd.setSelection(et_psd.length());
        });
    }

    // 获取验证码
    private void getTCode() {

        showProgressDialog();
        Map<String, Object> params = new HashMap<>();

        params.put("phone", phone);
        params.put("type", 1);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {
                    // An unparsable response returns silently; the dialog is already dismissed, so
                    // nothing else is shown.
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("验证码已发送，请注意查收");
                        // The countdown starts only after the server confirms, so a failed request
                        // leaves the button enabled for a retry.
                        startTime();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.sample-service.example/pairing/common/sms", params, callback);
    }

    // 隐藏输入法
    @Override
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first closes the soft keyboard from the clicked view's window.
        hideKeyboard(v);
        if (v.getId() == R.id.btn_xy) {
            IntentManager.getInstance().setIntentTo(mContext, WebActivity.class, 1);
        } else if (v.getId() == R.id.btn_ys) {
            IntentManager.getInstance().setIntentTo(mContext, WebActivity.class, 2);
        } else if (v.getId() == R.id.btn_login) {
            // Fields are read again on each submit. The checks below run in a fixed order (empty
            // phone, empty code, empty password, phone format, password length, agreement box),
            // and the first failure shows its message and stops.
            phone = aq.id(R.id.et_phone).getText().toString();
            password = aq.id(R.id.et_psd).getText().toString();
            smsCode = aq.id(R.id.et_code).getText().toString();

            if (StringUtils.isEmpty(phone)) {
                showMsg("请输入手机号码");
                return;
            }

            if (StringUtils.isEmpty(smsCode)) {
                showMsg("请输入验证码");
                return;
            }

            if (StringUtils.isEmpty(password)) {
                showMsg("请输入密码");
                return;
            }

            if (StringUtils.isNotMobileNO(phone)) {
                showMsg("请输入正确的手机号码");
                return;
            }
            // A five-character password such as 12345 is rejected here; six characters pass.
            if (password.length() < 6) {
                showMsg("密码至少6位以上");
                return;
            }

            if(!aq.id(R.id.cb_reg).isChecked()){
                showMsg("请勾选服务协议");
                return;
            }

            // Registration does not start here; it is chained from the key callback once
            // encryption is done.
            getPwdKey();
        }else if (v.getId() == R.id.bt_verification) {
            // Requesting a code validates only the phone number, not the password or the
            // agreement.
            phone = aq.id(R.id.et_phone).getText().toString();
            if (StringUtils.isEmpty(phone)) {
                showMsg("请输入手机号码");
                return;
            }

            if (StringUtils.isNotMobileNO(phone)) {
                showMsg("请输入正确的手机号码");
                return;
            }

            getTCode();

        }
    }


    private void getPwdKey(){
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {
                    BaseJSonResult<PassWordKeyInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(PassWordKeyInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {

                        passWordKeyInfo = result.getData();

                        // Both fields use the same key value, so the server needs the matching key
                        // sent in register.
                        phoneAes = AesUtil.encryptStrWithAes(phone, passWordKeyInfo.value);
                        pwdAes = AesUtil.encryptStrWithAes(password, passWordKeyInfo.value);

                        // Called only after phoneAes, pwdAes and passWordKeyInfo are set, which
                        // register depends on.
                        register();

                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.sample-service.example/pairing/user/pwdkey", params, callback);
    }

    private void register(){
        // Shows the dialog again because the key callback has already dismissed it.
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();

        params.put("phone", phoneAes);
        params.put("passwd", pwdAes);
        params.put("key",passWordKeyInfo.key);
        params.put("code",smsCode);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {
                    BaseJSonResult<UserInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // Success needs both the result code and the succeed flag; otherwise the
                    // server's info message is shown.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        UserInfo data = result.getData();
                        // The refresh token is persisted to shared preferences, and the user
                        // object stays on the application singleton, where the next screen updates
                        // it.
                        ResUtils.simpleSetSP(getApplicationContext(), "refreshToken", data.refreshToken);
                        MyApplication.getInstance().userInfo = data;
                        IntentManager.getInstance().setIntentTo(mContext, RegisterChangeActivity.class);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.sample-service.example/pairing/user/register", params, callback);
    }

    // 重置验证码显示文字为"获取验证码"
    private void resetVerifyTv() {
        // Cancels and clears both the task and the timer, so the next startTime builds fresh ones,
        // then restores the label, the grey colour and the enabled state.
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

    // 显示计时倒计时逻辑
    private void startTime() {
        // Timer and task are created lazily. The first tick comes after 1000 ms, then one every
        // 1000 ms: the label shows 60s, then 59s, and so on, and after 60 ticks the count reaches
        // 0 and the button resets.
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

        mBackTimer.schedule(mBackTimerTask, 1000, 1000);
    }

    class MyBackTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread, so it only posts message 0 and leaves the
            // view change to the Handler.
            mCheckCount--;
            mTimeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Created as a field of the activity, so it handles messages on the thread that built the
     * activity and can touch the views.
     */
    Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Reaching zero ends the countdown; any other value just refreshes the
                    // remaining seconds.
                    if (mCheckCount == 0) {
                        resetVerifyTv();
                    } else {
                        mGetCodeTv.setText("剩余" + mCheckCount + "s");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks when the screen is destroyed, so no more messages are posted for it.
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
