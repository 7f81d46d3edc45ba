/*
 * Cancels the current account when the logout button is tapped, posting an empty parameter map to
 * the cancel endpoint. On a SUCCESS result code it opens LogoutSuccessActivity and passes on the
 * server's info text. Any other result shows that text here, and a missing response shows the
 * generic network message.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  账号注销
 */

public class LogoutActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void init() {
        setContentView(R.layout.activity_logout);
        setTitleValue("账号注销");
        // Only this button is wired to the click handler, which is why onClick checks the view id.
        aq.id(R.id.btn_logout).clicked(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_logout) {
            subUserInformation();
        }
    }

    /**
     * 账号注销
     */
    private void subUserInformation() {
        // The dialog shown here is dismissed first in the callback, so every response path clears
        // it.
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject obj, AjaxStatus status) {
                dismissProgressDialog();
                if (obj != null) {
                    BaseJSonResult<String> jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(String.class, StringUtils.toString(obj));
                    // An unparseable body returns quietly, with the progress dialog already
                    // dismissed.
                    if (jsonResult == null) {
                        return;
                    }
                    // Only the result code is checked here, and the info string becomes the extra
                    // that the success screen reads.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        IntentManager.getInstance().setIntentTo(mContext,LogoutSuccessActivity.class,jsonResult.getInfo());
                    }else {
                        showMsg( jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/user/cancel", params, cb);
    }
}
