/*
 * Settings screen for the logged-in user, held in the shared application object. It shows the app
 * version and user type. Unless subUserType is 2, it fetches the user's phone number for the
 * change-phone entry. A switch keeps the recommend flag in memory and in shared preferences. Other
 * actions go to the server (switch user type, fetch the third-party agreement) or to other
 * screens, and logout clears the session state before returning to login.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.UserInfo;
import com.ralvador.app.pairing.bean.WebInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.ResUtils;
import com.ralvador.app.pairing.tools.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same object as the application's userInfo, read once in init, so typeModify's change to
     * userType is visible through it when buildData runs.
     */
    private UserInfo userInfo;
    /**
     * Phone number from subUserInformation; it is passed to the change-phone screen when that row
     * is tapped.
     */
    private String phone;

    @Override
    public void init() {
        setContentView(R.layout.activity_set);
        setRightText("注销");

        userInfo = MyApplication.getInstance().userInfo;
        buildData();

        aq.id(R.id.la_set_type).clicked(this);
        aq.id(R.id.la_set_phone).clicked(this);
        aq.id(R.id.la_set_pwd).clicked(this);
        aq.id(R.id.la_set_agree).clicked(this);
        aq.id(R.id.la_set_privacy).clicked(this);
        aq.id(R.id.la_set_flexible).clicked(this);
        aq.id(R.id.btn_exit).clicked(this);

        // subUserType 2 hides the phone row and skips the phone request; every other value shows
        // the row and loads the number.
        if (userInfo.subUserType == 2) {
            aq.id(R.id.la_set_phone).visibility(View.GONE);
            aq.id(R.id.la_set_phone_line).visibility(View.GONE);
        } else {
            aq.id(R.id.la_set_phone).visibility(View.VISIBLE);
            aq.id(R.id.la_set_phone_line).visibility(View.VISIBLE);
            subUserInformation();
        }

        SwitchMaterial switchMaterial = findViewById(R.id.sw_set_recommend);
        switchMaterial.setChecked(MyApplication.getInstance().isRecommend);
        // Writes the flag both to the in-memory field and to shared preferences under
        // "isRecommend", so the setting survives a restart.
        switchMaterial.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MyApplication.getInstance().isRecommend = isChecked;
            ResUtils.simpleSetSP(getApplicationContext(), "isRecommend", isChecked);
        });
    }

    @Override
    public void onAction(View view) {
        super.onAction(view);
        // Only a view with id content_right_img opens the logout screen; anything else gets just
        // the base handling.
        if (view.getId() == R.id.content_right_img) {
            IntentManager.getInstance().setIntentTo(mContext, LogoutActivity.class);
        }
    }

    private void subUserInformation() {
        showProgressDialog();
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(UserInfo.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        UserInfo info = (UserInfo) result.getData();
                        phone = info.phone;
                        // The number shown is StringUtils.showPhone's formatting of the raw phone;
                        // the raw value stays in the phone field for the next screen.
                        aq.id(R.id.tv_set_phone).text(StringUtils.showPhone(phone));
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.host.example/pairing/user/information", param, callback);
    }

    private void buildData() {
        // Version text is the version name with a "V" prefix, so "2.3.1" shows as "V2.3.1".
        aq.id(R.id.tv_set_version).text("V" + getVersionName(mContext));
        // userType 1 gets the first label; any other value gets the second.
        aq.id(R.id.tv_set_type).text(userInfo.userType == 1 ? "CBO综合服务商" : "MAH上市许可持有人");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.la_set_type) {
            showTip();
        } else if (view.getId() == R.id.la_set_phone) {
            IntentManager.getInstance().setIntentTo(mContext, CheckPhoneActivity.class, phone);
        } else if (view.getId() == R.id.la_set_pwd) {
            IntentManager.getInstance().setIntentTo(mContext, UpdatePwdActivity.class);
        } else if (view.getId() == R.id.la_set_agree) {
            // The integer 1 or 2 passed here is the only thing that tells WebActivity which
            // document to load.
            IntentManager.getInstance().setIntentTo(mContext, WebActivity.class, 1);
        } else if (view.getId() == R.id.la_set_privacy) {
            IntentManager.getInstance().setIntentTo(mContext, WebActivity.class, 2);
        } else if (view.getId() == R.id.la_set_flexible) {
            getRealAgreement();
        } else if (view.getId() == R.id.btn_exit) {// 退出登录
            showLoginTip();
        }
    }

    // 获取第三方平台协议
    private void getRealAgreement() {
        showProgressDialog();
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // The response is parsed as a URL-style result whose data is a string, which
                    // is passed on as the page address.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {//获取协议成功
                        String data = (String) result.getData();
                        WebInfo info = new WebInfo("第三方平台协议", data);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq,
                "https://api.host.example/pairing/common/flexible-agreement", param, callback);
    }

    /**
     * Asks for confirmation before switching identity; confirming starts typeModify and closes the
     * dialog at once, without waiting for the reply.
     */
    public void showTip() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);

        final Dialog myDialog = DialogUIUtils.showCustomAlert(this, inflate, Gravity.CENTER).show();
        WindowManager.LayoutParams params = myDialog.getWindow().getAttributes();
        // Same 70% of window width as the logout dialog, for example 756 px on a 1080 px wide
        // window.
        params.width = (DensityUtil.getWindowWidth(this)) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        myDialog.getWindow().setAttributes(params);

        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = inflate.findViewById(R.id.tv_msg);
        TextView tvCommit = inflate.findViewById(R.id.btn_commit);
        TextView tvCancel = inflate.findViewById(R.id.btn_cancel);
        tvMsg.setText("是否切换身份");
        tvCommit.setOnClickListener(v -> {
            typeModify();
            myDialog.dismiss();
        });
        tvCancel.setOnClickListener(v -> {
            myDialog.dismiss();
        });
    }

    /**
     * Sends the other user type to the server and, on success, updates the shared user and resets
     * its cached park progress. Any parsed or failed response then returns to IndexActivity and
     * closes this screen. A null parse result returns early and leaves this screen open.
     */
    private void typeModify() {
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();
        // userType 1 switches to 2, and any other value switches to 1.
        int type = 1;
        if (userInfo.userType == 1) {
            type = 2;
        }
        param.put("userType", type);
        // type is reassigned above, so it is not effectively final; the anonymous callback needs
        // this final copy to read it.
        int finalType = type;
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {// 身份切换成功
                        MyApplication.getInstance().userInfo.userType = finalType;
                        // Clearing the cached progress makes it reload under the new user type.
                        MyApplication.getInstance().parkProgressInfo = null;
                        MobclickAgent.onProfileSignOff();
                        buildData();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
                // This runs on success, on a server error and on a null response alike, so the
                // user always leaves settings after a switch attempt.
                IntentManager.getInstance().setIntentTo(mContext, IndexActivity.class);
                finish();
            }
        };

        HttpHelper.getInstance().httpRequest(aq,
                "https://api.host.example/pairing/user/user-type-modify", param, callback);
    }

    // 退出登录
    private void showLoginTip() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);

        final Dialog myDialog = DialogUIUtils.showCustomAlert(this, inflate, Gravity.CENTER).show();
        WindowManager.LayoutParams params = myDialog.getWindow().getAttributes();
        params.width = (DensityUtil.getWindowWidth(this)) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        myDialog.getWindow().setAttributes(params);

        myDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = inflate.findViewById(R.id.tv_msg);
        TextView tvCommit = inflate.findViewById(R.id.btn_commit);
        TextView tvCancel = inflate.findViewById(R.id.btn_cancel);
        tvMsg.setText("确认退出登录吗？");
        tvCommit.setOnClickListener(v -> {
            // The alias is built as platformRole + "_" + userCode, for example role 1 and code
            // "A7" give "1_A7". The string is built before userInfo is set to null below, which is
            // why this call must come first.
            PushAgent.getInstance(mContext).deleteAlias(MyApplication.getInstance().userInfo.platformRole +
                    "_" + MyApplication.getInstance().userInfo.userCode, "user", (UTrack.ICallBack) (isSuccess, message) -> {
                // The removal result arrives asynchronously; the logout steps after it do not wait
                // for it, and a failure only shows the message.
                Log.i("umadd", message);
                if (!isSuccess) {
                    showMsg(message);
                }
            });
            myDialog.dismiss();
            // Clears the in-memory session and overwrites the stored refresh token before
            // finishing.
            MyApplication.getInstance().userInfo = null;
            MyApplication.getInstance().parkProgressInfo = null;
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class);
            ResUtils.simpleSetSP(getApplicationContext(), "refreshToken", "");
            finish();
        });
        tvCancel.setOnClickListener(v -> {
            myDialog.dismiss();
        });
    }


}
