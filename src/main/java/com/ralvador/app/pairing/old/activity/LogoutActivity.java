/*
 * Lets the user request account deactivation. A button click calls subUserInformation, which posts
 * a request with no parameters to the logout endpoint while a progress dialog shows. On success
 * the server's info text is passed on to LogoutSuccessActivity. A server error shows that text
 * here, and a missing response shows the network error string.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号注销提交验证
 */
public class LogoutActivity extends BaseActivity implements  View.OnClickListener{

    @Override
    public void init() {
      setContentView(R.layout.activity_logout);
      setTitleValue("账号注销");
      aq.id(R.id.btn_logout).clicked(this);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_logout) {
            subUserInformation();
        }

    }

    private void subUserInformation(){
        showProgressDialog();
        // The request body is an empty map; nothing identifying the account is added here.
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // Closed first, so every outcome ends the dialog, including an unparseable body.
                dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult<String> rs = ECJSon2BeanUtils.toJsonBaseJSonResult(String.class,StringUtils.toString(jsonObject));
                    if (rs == null){
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(rs.getResult())) {
                        // The server's info message, not a local string, becomes the text shown on
                        // the result screen.
                        IntentManager.getInstance().setIntentTo(mContext,LogoutSuccessActivity.class,rs.getInfo());
                    } else {
                        showMsg(rs.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.logout, map, callback);
    }


}
