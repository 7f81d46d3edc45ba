/*
 * Lets a newly registered user pick one of two identities. A button press sets the type to 1 or 2
 * and posts it as userType. On success the shared user object gets userType and platformRole set
 * to that type and subUserType set to 1, and a guide screen matching the type opens. The login and
 * registration screens are then finished together with this one. The back arrow is hidden, and key
 * presses only prompt for a choice.
 */
package com.ralvador.app.pairing.activity;

import android.view.KeyEvent;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.AppManager;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterChangeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set by onClick just before choose runs, and read again in the response callback.
     */
    private Integer type;

    @Override
    public void init() {
        setContentView(R.layout.activity_register_change);
        setTitleValue("注册");
        aq.id(R.id.content_back_img).gone();

        aq.id(R.id.btn_fws).clicked(this);
        aq.id(R.id.btn_mah).clicked(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_fws){
            type = 1;
        }else if(v.getId() == R.id.btn_mah){
            type = 2;
        }
        choose();
    }

    private void choose() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();

        params.put("userType", type);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // Assumes the user object was placed on the application by the
                        // registration step.
                        MyApplication.getInstance().userInfo.userType = RegisterChangeActivity.this.type;
                        MyApplication.getInstance().userInfo.subUserType = 1;
                        MyApplication.getInstance().userInfo.platformRole = RegisterChangeActivity.this.type;
                        // Type 1 opens GuideOperate3Activity; any other type (2) opens
                        // GuideOperate1Activity.
                        if(RegisterChangeActivity.this.type == 1){
                            IntentManager.getInstance().setIntentTo(mContext, GuideOperate3Activity.class);
                        }else{
                            IntentManager.getInstance().setIntentTo(mContext, GuideOperate1Activity.class);
                        }
                        // Finishing the earlier screens keeps back navigation from returning into
                        // the sign-up flow.
                        AppManager.getInstance().finishActivity(LoginActivity.class);
                        AppManager.getInstance().finishActivity(RegisterActivity.class);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.sample-service.example/pairing/user/choose-identity", params, callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press shows the prompt, and returning false reports the key as not handled
        // here.
        showMsg("请选择一个身份");
        return false;
    }
}
