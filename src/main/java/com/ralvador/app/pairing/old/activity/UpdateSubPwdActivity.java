/*
 * Changes a sub-account's password while the main account is signed in. It reuses the
 * change-password layout, and the "old password" field is relabelled to ask for the main account's
 * login password. After the same three-field check, getPwdKey fetches a key pair, encrypts both
 * passwords with its value, and calls pwdModify. pwdModify posts them with the key and the
 * sub-account id taken from the intent under "int". The key pair is held in a field between the
 * two requests.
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

public class UpdateSubPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned only in the key-request callback and read by pwdModify for its key.
     */
    private PassWordKeyInfo passWordKeyInfo;
    /**
     * The sub-account id from the intent. It is sent as subUserId and tells the server which
     * sub-account's password to change.
     */
    private Integer id;

    @Override
    public void init() {
        setContentView(R.layout.activity_update_pwd);
        setTitleValue("修改密码");
        id = (Integer) getIntentFrom("int");
        aq.id(R.id.btn_commit).clicked(this);
        aq.id(R.id.iv_old_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> buildEdit(aq.id(R.id.et_old_psd).getEditText(), isChecked));
        aq.id(R.id.iv_new_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> buildEdit(aq.id(R.id.et_new_psd).getEditText(), isChecked));
        aq.id(R.id.iv_new2_eye).getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> buildEdit(aq.id(R.id.et_new2_psd).getEditText(), isChecked));
        // Changes only the hint text. The field is still read as old and sent as passwd.
        aq.id(R.id.et_old_psd).getEditText().setHint("请输入您的主账号登录密码");
    }

    /**
     * The class and variation flags occupy separate bits, so adding them equals OR-ing them.
     * Putting the cursor at the end lets typing continue after the existing text.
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
                // Checks stop at the first failure. The confirmation must match the new password
                // exactly.
                if (StringUtils.isEmpty(old)) {
                    showMsg("旧密码不能为空");
                    return;
                }
                if (StringUtils.isEmpty(nPwd)) {
                    showMsg("新密码不能为空");
                    return;
                }
                if (StringUtils.isEmpty(nPwd2) || !nPwd2.equals(nPwd)) {
                    showMsg("两次输入新密码必须相同");
                    return;
                }
                getPwdKey(old, nPwd);
                break;
        }
    }

    /**
     * Requests the key pair with no parameters. On SUCCESS it encrypts the main-account password
     * and the new sub-account password and chains to pwdModify. A null response shows the network
     * message. A result that fails to parse returns without any message.
     */
    private void getPwdKey(final String old, final String nPwd) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed first so every branch, including the early return, clears the dialog.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(PassWordKeyInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        passWordKeyInfo = (PassWordKeyInfo) result.getData();
                        // Both strings use the same value, which the server can only pair with the
                        // key returned alongside it.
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
     * The parameter names differ from the own-password request. Here passwd carries the encrypted
     * main-account password and newPasswd carries the sub-account's new password.
     */
    private void pwdModify(String realOld, String realNPwd) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("subUserId", id);
        params.put("passwd", realOld);
        params.put("newPasswd", realNPwd);
        params.put("key", passWordKeyInfo.key);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    // Unlike the sub-account edit screen, success sets no activity result before
                    // closing.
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
        HttpHelper.getInstance().httpRequest(aq, Api.sub_user_modify, params, cb);
    }

}
