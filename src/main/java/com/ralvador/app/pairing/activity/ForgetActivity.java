/*
 * Runs a password reset in three server steps. The code button checks the phone, requests an SMS
 * code and, if the server accepts, starts a 60-second countdown that disables the button. The
 * submit button checks all four fields and fetches a key. It then AES-encrypts the phone and new
 * password with that key's value and sends them with the key and the SMS code. Each callback
 * dismisses the progress dialog, then shows the server's info on failure or a network message when
 * no JSON arrives. mCheckCount is shared: a Timer thread decrements it, and a main-thread Handler
 * displays it.
 */
package com.ralvador.app.pairing.activity;

import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.PassWordKeyInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.ralvador.app.pairing.tools.encrypt.AesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @Description 找回密码
 */
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    private TextView mGetCodeTv;
    /**
     * Seconds left in the countdown; startTime sets it to 60 and each timer tick subtracts one.
     */
    private int mCheckCount = 60;
    private Timer mBackTimer;
    private MyBackTimerTask mBackTimerTask;
    /**
     * onClick fills phone, password and smsCode; getPwdKey's callback sets phoneAes, pwdAes and
     * passWordKeyInfo, which forgetPwd reads, so forgetPwd depends on a successful key fetch
     * first.
     */
    private String phone, password, smsCode,phoneAes,pwdAes;
    private PassWordKeyInfo passWordKeyInfo;

    @Override
    public void init() {
        setContentView(R.layout.activity_forget);
        setTitleValue("忘记密码");
        aq.id(R.id.btn_login).clicked(this);
        mGetCodeTv = aq.id(R.id.bt_verification).clicked(this).getTextView();
        // Each eye checkbox switches its own field between visible and masked text, then puts the
        // cursor after the last character.
        aq.id(R.id.iv_pwd_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            EditText et = aq.id(R.id.et_psd).getEditText();
            if (isChecked) {
                et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            et.setSelection(et.length());
        });
        aq.id(R.id.iv_login_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            EditText et = aq.id(R.id.et_psd_again).getEditText();
            if (isChecked) {
                et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            et.setSelection(et.length());
        });
    }

    private void getTCode() {
        showProgressDialog();
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("phone", phone);
        objectMap.put("type", 2);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    // A reply that cannot be parsed ends here with no message shown, though the
                    // dialog is already dismissed.
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("验证码已发送，请注意查收");
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the button enabled for another try.
                        startTime();
                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://app-server.example/pairing/common/sms", objectMap, cb);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            phone = aq.id(R.id.et_phone).getText().toString();
            smsCode = aq.id(R.id.et_code).getText().toString();
            password = aq.id(R.id.et_psd).getText().toString();
            String password2 = aq.id(R.id.et_psd_again).getText().toString();
            // Checks run in order and stop at the first failure, so only one message shows; an
            // empty phone plus a five-character password reports only the phone. For length,
            // "abc12" fails and "abc123" passes.
            if (StringUtils.isEmpty(phone)) {
                showMsg("请输入手机号码");
            } else if (StringUtils.isEmpty(password)) {
                showMsg("请输入密码");
            } else if (StringUtils.isEmpty(smsCode)) {
                showMsg("请输入验证码");
            } else if (StringUtils.isEmpty(password2)) {
                showMsg("请确认密码");
            } else if (StringUtils.isNotMobileNO(phone)) {
                showMsg("请输入正确的手机号码");
            } else if (password.length() < 6) {
                showMsg("密码至少6位以上");
            } else if (!password.equals(password2)) {
                showMsg("两次输入密码不一致");
            } else {
                getPwdKey();
            }
        } else if (v.getId() == R.id.bt_verification) {
            // Only the phone field is read here, so a code can be requested before the other
            // fields are filled in.
            phone = aq.id(R.id.et_phone).getText().toString();
            if (StringUtils.isEmpty(phone)) {
                showMsg("请输入手机号码");
            } else if (StringUtils.isNotMobileNO(phone)) {
                showMsg("请输入正确的手机号码");
            } else {
                getTCode();
            }
        }
    }

    /**
     * 获取加密密钥
     */
    private void getPwdKey() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(PassWordKeyInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // The key's value encrypts both the phone and the password, while its key
                        // field is sent unencrypted alongside them in forgetPwd.
                        passWordKeyInfo = (PassWordKeyInfo) result.getData();
                        phoneAes = AesUtil.encryptStrWithAes(phone, passWordKeyInfo.value);
                        pwdAes = AesUtil.encryptStrWithAes(password, passWordKeyInfo.value);
                        forgetPwd();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://app-server.example/pairing/user/pwdkey", map, cb);
    }

    /**
     * 重置
     */
    private void forgetPwd() {
        showProgressDialog();
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("phone", phoneAes);
        objectMap.put("passwd", pwdAes);
        objectMap.put("key", passWordKeyInfo.key);
        objectMap.put("code", smsCode);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // This call needs both the success result code and the succeed flag; only then
                    // does it show success and close the activity.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        showMsg("密码重置成功");
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://app-server.example/pairing/user/forgetPwd-findPwd", objectMap, cb);
    }

    /**
     * Cancels and nulls both timer objects so startTime builds new ones, since java.util.Timer
     * refuses to schedule on a cancelled timer or an already-used task.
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
        // First tick after one second, then one per second: the text reads 60, then 59 after the
        // first tick, and the button resets on the tick that reaches 0, about 60 seconds after
        // sending.
        mBackTimer.schedule(mBackTimerTask, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so it no longer posts tick messages once the activity is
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

    class MyBackTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only changes the count and leaves the view
            // update to the handler on the main thread.
            mCheckCount--;
            mTimeHandler.sendEmptyMessage(0);
        }
    }

    Handler mTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Compares with exactly 0; resetVerifyTv cancels the timer at that point, so no
                // later tick takes the count below zero.
                if (mCheckCount == 0) {
                    resetVerifyTv();
                } else {
                    mGetCodeTv.setText("剩余" + mCheckCount + "s");
                }
            }
            super.handleMessage(msg);
        }
    };

}
