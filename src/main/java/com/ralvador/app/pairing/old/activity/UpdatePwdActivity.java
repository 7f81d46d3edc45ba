/*
 * Lets the signed-in user change their own password. onClick checks the three fields, then
 * getPwdKey asks the server for a key pair. Its callback encrypts the old and new passwords with
 * the pair's value and hands them to pwdModify, which posts them together with the pair's key. The
 * key pair is kept in a field between the two requests, so pwdModify depends on a successful
 * getPwdKey response. The three eye checkboxes switch their fields between hidden and visible
 * text.
 */
package com.ralvador.app.pairing.old.activity;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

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
import com.ralvador.app.pairing.old.tools.encrypt.AesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned only in the key-request callback. pwdModify reads its key, so pwdModify must not
     * run before a successful key response.
     */
    private PassWordKeyInfo passWordKeyInfo;

    @Override
    public void init() {
        setContentView(R.layout.activity_update_pwd);
        setTitleValue("修改密码");
        aq.id(R.id.btn_commit).clicked(this);
        // Each checkbox controls only its own field, so the three fields can be shown or hidden
        // separately.
        aq.id(R.id.iv_old_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> buildEdit(aq.id(R.id.et_old_psd).getEditText(), isChecked));
        aq.id(R.id.iv_new_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> buildEdit(aq.id(R.id.et_new_psd).getEditText(), isChecked));
        aq.id(R.id.iv_new2_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> buildEdit(aq.id(R.id.et_new2_psd).getEditText(), isChecked));
    }

    /**
     * The class and variation flags sit in separate bits, so adding them gives the same value as
     * OR-ing them. The cursor is then put back at the end of the text so typing continues after
     * what is already there.
     */
    private void buildEdit(EditText editText, boolean isChecked) {
        if (isChecked) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD + InputType.TYPE_CLASS_TEXT);
        } else {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
        }
        editText.setSelection(editText.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                hideKeyboard(v);
                String old = aq.id(R.id.et_old_psd).getText().toString();
                String nPwd = aq.id(R.id.et_new_psd).getText().toString();
                String nPwd2 = aq.id(R.id.et_new2_psd).getText().toString();
                // The checks run in order and stop at the first failure, so the user sees one
                // message at a time. The old password is never compared with the new one.
                if (StringUtils.isEmpty(old)) {
                    showMsg("旧密码不能为空");
                    return;
                }
                if (StringUtils.isEmpty(nPwd)) {
                    showMsg("新密码不能为空");
                    return;
                }
                // The confirmation must match the new password exactly, since equals is case- and
                // whitespace-sensitive.
                if (StringUtils.isEmpty(nPwd2) || !nPwd2.equals(nPwd)) {
                    showMsg("两次输入新密码必须相同");
                    return;
                }
                getPwdKey(old, nPwd);
                break;
        }
    }

    /**
     * Sends an empty parameter map. On SUCCESS both plaintext passwords are encrypted and passed
     * straight to pwdModify, so the plaintext is never put into a request map. A null response
     * shows the generic network message. A result that fails to parse returns without any message.
     */
    private void getPwdKey(final String old, final String nPwd) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed before any branch, so the early return below still leaves no dialog on
                // screen.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(PassWordKeyInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        passWordKeyInfo = (PassWordKeyInfo) result.getData();
                        // Both passwords use the same value from this response, so they must be
                        // sent with the matching key from the same response.
                        String realOld = AesUtil.encryptStrWithAes(old, passWordKeyInfo.value);
                        String realNPwd = AesUtil.encryptStrWithAes(nPwd, passWordKeyInfo.value);
                        pwdModify(realOld, realNPwd);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.user_pwdkey, params, cb);
    }

    /**
     * Posts the encrypted old password as oldPasswd and the new one as passwd. On success the
     * activity shows a message and closes. On failure it stays open so the user can try again.
     */
    private void pwdModify(String realOld, String realNPwd) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("oldPasswd", realOld);
        params.put("passwd", realNPwd);
        params.put("key", passWordKeyInfo.key);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {

                        showMsg("密码修改成功");
                        finish();

                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.pwd_modify, params, cb);
    }
}
