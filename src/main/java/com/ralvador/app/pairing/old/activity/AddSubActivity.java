/*
 * A form for creating a sub-account that validates account, nickname, phone and a twice-entered
 * password in that order and shows the message for the first check that fails. Valid input is
 * posted to Api.sub_user_add. On success the activity sets RESULT_OK for its caller and finishes;
 * otherwise it shows the server's message or a network error.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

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
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 添加子账户
 */
public class AddSubActivity extends BaseActivity implements View.OnClickListener {
    private PassWordKeyInfo passWordKeyInfo;

    @Override
    public void init() {
        setContentView(R.layout.activity_add_sub);
        setTitleValue("添加子账户");

        aq.id(R.id.btn_commit).clicked(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            // The keyboard is hidden before validation so the message is not covered.
            hideKeyboard(v);

            String account = aq.id(R.id.et_account).getText().toString();
            String nickName = aq.id(R.id.et_nick_name).getText().toString();
            String phone = aq.id(R.id.et_phone).getText().toString();
            String psd = aq.id(R.id.et_psd).getText().toString();
            String psd2 = aq.id(R.id.et_psd2).getText().toString();

            // Only the first failing check is reported; an account such as "abc" fails the minimum
            // of 4 characters before any later field is checked.
            if (StringUtils.isEmpty(account)) {
                showMsg("登录账户不能为空");
                return;
            } else if (account.length() < 4) {
                showMsg("登录账户必须是4-20位");
                return;
            } else if (StringUtils.isEmpty(nickName)) {
                showMsg("昵称不能为空");
                return;
            } else if (StringUtils.isEmpty(phone)) {
                showMsg("手机号不能为空");
                return;
            } else if (StringUtils.isEmpty(psd)) {
                showMsg("密码不能为空");
                return;
            } else if (StringUtils.isEmpty(psd2) || !psd2.equals(psd)) {
                showMsg("两次输入密码必须相同");
                return;
            } else {
                add(account, nickName, phone, psd);
            }
        }
    }

    private void add(String account, String nickName, String phone, String psd) {
        showProgressDialog();

        Map<String, Object> params = new HashMap<>();
        // Form fields map to the server's keys: phone is sent as contactPhone and the password as
        // passwd.
        params.put("account", account);
        params.put("nickName", nickName);
        params.put("contactPhone", phone);
        params.put("passwd", psd);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dismissProgressDialog();

                if (json != null) {
                    // Parsed with Void.class because this response is only checked for its result
                    // code, not for data.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));

                    if (result == null) {
                        return;
                    }

                    // Only the result code decides success here; the succeed flag is not read.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("添加成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }

        };

        HttpHelper.getInstance().httpRequest(aq, Api.sub_user_add, params, callback);
    }
}
