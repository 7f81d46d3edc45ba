/*
 * Registers a new account through a chain of server calls, each started only from the success
 * callback of the one before. The confirm button checks the phone, SMS code, password and
 * agreement box, then fetches an encryption key. It encrypts the phone and password with that key,
 * posts the registration, and stores the returned user and refresh token. Last, it submits the
 * identity type the screen was opened with. So phone, password, smsCode, passWordKeyInfo and the
 * encrypted fields must be set before the next request reads them. A second button requests an SMS
 * code and runs a 60-second countdown: Timer ticks post to a Handler that updates the button text.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.ui.activity.NewMainActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.PassWordKeyInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.ResUtils;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.tools.encrypt.AesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by getPwdKey(); its value is the AES key for phone and password, and its key field
     * goes with the registration so both sides use the same key.
     */
    private PassWordKeyInfo passWordKeyInfo;
    private String phone;
    private String smsCode;
    private String password;
    private String phoneAes;
    private String pwdAes;
    /**
     * Sent unchanged as userType by choose(); RegisterChangeNewActivity opens this screen with 1
     * or 2.
     */
    private Integer type; //类型

    @Override
    public void init() {
        setStatusBarColor(R.color.white, 2);
        setContentView(R.layout.activity_register);
        // Read once at start; nothing in this class changes it afterwards.
        type = (Integer) getIntentFrom("int");
        aq.id(R.id.btn_xy).clicked(this);
        aq.id(R.id.btn_ys).clicked(this);
        aq.id(R.id.btn_ok).clicked(this).text("确定");
        aq.id(R.id.img_back).clicked(this);
        // Kept for the countdown, so it must be set here before startTime() or resetVerifyTv()
        // touch it.
        mGetCodeTv = aq.id(R.id.bt_verification).clicked(this).getTextView();

        //显示隐藏密码
        aq.id(R.id.iv_login_eye).getCheckBox().setOnCheckedChangeListener((buttonView,isChecked) -> {
            EditText editText = aq.id(R.id.et_psd).getEditText();
            if (isChecked){
                //显示
                editText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                //隐藏
                editText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            //光标保持末尾
            editText.setSelection(editText.length());
        });
    }

    /**
     * 获取验证码
     */
    private void getTCode() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", 1);//获取验证码类型 1：注册
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed first so every outcome, including the silent return below, closes the
                // dialog.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mResult = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class,
                            StringUtils.toString(object));
                    // A body that cannot be parsed ends the flow with no message to the user.
                    if (null == mResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(mResult.getResult())) {
                        showMsg("验证码已发送，请注意查收");
                        // The countdown only starts once the server confirms the code was sent, so
                        // a failed request leaves the button enabled.
                        startTime();
                    } else {
                        showMsg(mResult.getInfo());
                    }
                } else {
                    // A null body, as on a network or parse failure, shows the generic network
                    // message.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.sms, params, ajaxCallback);
    }

    @Override
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, including the agreement links and back.
        hideKeyboard(v);
        if (v.getId() == R.id.btn_xy) {
            IntentManager.getInstance().setIntentTo(mContext, WebActivity.class, 1);
        } else if (v.getId() == R.id.btn_ys) {
            IntentManager.getInstance().setIntentTo(mContext, WebActivity.class, 2);
        } else if (v.getId() == R.id.btn_ok) {
            phone = aq.id(R.id.et_phone).getText().toString();
            password = aq.id(R.id.et_psd).getText().toString();
            smsCode = aq.id(R.id.et_code).getText().toString();
            // Checks run in order and stop at the first failure, so only one message shows;
            // emptiness is tested before the phone format.
            if (StringUtils.isEmpty(phone)) {
                showMsg("请输入手机号");
                return;
            }
            if (StringUtils.isEmpty(smsCode)) {
                showMsg("请输入手机验证码");
                return;
            }
            if (StringUtils.isEmpty(password)) {
                showMsg("请输入密码");
                return;
            }
            if (StringUtils.isNotMobileNO(phone)) {
                showMsg("请输入正确的手机号");
                return;
            }
            // Only the length is tested here, e.g. a five-character password stops at this step.
            if(password.length() < 6){
                showMsg("密码应为不少于6位字母数字组合");
                return;
            }
            if(!aq.id(R.id.cb_reg).isChecked()){
                showMsg("请勾选服务协议");
                return;
            }
            // Passing every check starts the key request rather than registering directly;
            // register() follows only from its callback.
            getPwdKey();
        } else if (v.getId() == R.id.bt_verification) {
            // Requesting a code needs just a valid phone, not the password or the agreement box.
            phone = aq.id(R.id.et_phone).getText().toString();
            if (StringUtils.isEmpty(phone)) {
                showMsg("请输入手机号");
                return;
            }
            if (StringUtils.isNotMobileNO(phone)) {
                showMsg("请输入正确的手机号");
                return;
            }
            getTCode();
        } else if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    private void getPwdKey() {
        showProgressDialog();
        // The key request sends no parameters.
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mResult = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            PassWordKeyInfo.class,
                            StringUtils.toString(object));
                    if (null == mResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(mResult.getResult())) {
                        // Both values below use the same key value, and register() reads phoneAes,
                        // pwdAes and passWordKeyInfo, so these assignments must precede that call.
                        passWordKeyInfo = (PassWordKeyInfo) mResult.getData();
                        phoneAes = AesUtil.encryptStrWithAes(phone, passWordKeyInfo.value);
                        pwdAes = AesUtil.encryptStrWithAes(password, passWordKeyInfo.value);
                        register();
                    } else {
                        showMsg(mResult.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.user_pwdkey, params, ajaxCallback);

    }

    /**
     * 注册
     */
    private void register() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phoneAes);//电话
        params.put("passwd", pwdAes);//密码（AES加密密码）
        // Sent so the server can match the key value used for the encryption above; the SMS code
        // goes unencrypted.
        params.put("key", passWordKeyInfo.key);
        params.put("code", smsCode);//短信验证码
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mResult = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            UserInfo.class,
                            StringUtils.toString(object));
                    if (null == mResult) {
                        return;
                    }
                    // Unlike the other calls here, this also needs the succeed flag, so a success
                    // code with succeed false shows the server message.
                    if (ResultCode.SUCCESS.equals(mResult.getResult()) && mResult.getSucceed()) {
                        UserInfo info = (UserInfo) mResult.getData();
                        // The refresh token is saved to preferences, and the user is set on the
                        // application before choose(), whose callback writes into getUserInfo().
                        ResUtils.simpleSetSP( getApplicationContext(), "refreshToken", info.refreshToken);
                        MyApplication.getInstance().setUserInfo(info);
                        choose();
                    } else {
                        showMsg(mResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.user_register, params, ajaxCallback);
    }


    /**
     * 选择身份
     */
    private void choose() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("userType", type);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult mResult = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Void.class,
                            StringUtils.toString(object));
                    if (null == mResult) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(mResult.getResult())) {
                        // The in-memory user takes the chosen type as both userType and
                        // platformRole, with subUserType fixed to 1.
                        MyApplication.getInstance().getUserInfo().userType = type;
                        MyApplication.getInstance().getUserInfo().subUserType = 1;
                        MyApplication.getInstance().setPlatformRole(type);
                        MyApplication.getInstance().getUserInfo().platformRole = type;
                        // After opening the main screen, the login, register and role-choice
                        // screens are closed so back does not return into the registration flow.
                        IntentManager.getInstance().setIntentTo(mContext, NewMainActivity.class);
                        AppManager.getInstance().finishActivity(LoginActivity.class);
                        AppManager.getInstance().finishActivity(RegisterActivity.class);
                        AppManager.getInstance().finishActivity(RegisterChangeNewActivity.class);
                        finish();
                    } else {
                        showMsg(mResult.getInfo());

                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.choose_identity, params, ajaxCallback);

    }



    private TextView mGetCodeTv; // 要设置的文本
    private Timer mBackTimer;
    private MyBackTimerTask mBackTimerTask;
    /**
     * Seconds left on the countdown; startTime() resets it to 60 and each Timer tick lowers it by
     * one.
     */
    private int mCheckCount = 60;
    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity. Timer
     * ticks from the background thread are routed through it so the text changes run on the UI
     * thread.
     */
    Handler mTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // At zero the timers stop and the button is restored; after 60 ticks, about 60
                    // seconds, the text goes from 60s down to this reset.
                    if (mCheckCount == 0) {
                        resetVerifyTv();
                    } else {
                        mGetCodeTv.setText("剩余" + mCheckCount + "s");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the Timer's own thread once a second; it only changes the count and posts message 0,
     * leaving view updates to the Handler.
     */
    class MyBackTimerTask extends TimerTask {
        @Override
        public void run() {
            mCheckCount--;
            mTimeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 恢复获取验证码文字
     */
    private void resetVerifyTv() {
        // A cancelled TimerTask or Timer cannot be scheduled again, so both are set to null and
        // startTime() builds new ones next time.
        if (mBackTimerTask != null) {
            mBackTimerTask.cancel();
            mBackTimerTask = null;
        }
        if (mBackTimer != null) {
            mBackTimer.cancel();
            mBackTimer = null;
        }
        mGetCodeTv.setText("获取验证码");
        mGetCodeTv.setTextColor(ResUtils.getResColor(mContext, R.color.color_main_new));
        mGetCodeTv.setEnabled(true);
    }

    private void startTime() {
        if (mBackTimer == null) {
            mBackTimer = new Timer();
        }
        if (mBackTimerTask == null) {
            mBackTimerTask = new MyBackTimerTask();
        }
        // Reset on every start so a new countdown always begins at 60, whatever the count was
        // before.
        mCheckCount = 60;
        mGetCodeTv.setTextColor(getResources().getColor(R.color.text_gray9));
        // Disabled while counting so the user cannot request another code until resetVerifyTv()
        // enables it again.
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setText("剩余" + mCheckCount + "s");
        // The first tick comes after one second and then every second; "60s" shows at once and the
        // first tick makes it 59.
        mBackTimer.schedule(mBackTimerTask, 1000, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled on destroy so the Timer thread stops posting updates after the screen is gone.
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
