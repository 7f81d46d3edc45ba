/*
 * Edits a sub-account's nickname and contact phone. init fills the form from the SubInfo passed in
 * the intent under "info". onClick requires both editable fields to be non-empty before add posts
 * them with the sub-account's id. On success the activity sets RESULT_OK and closes, so the screen
 * that opened it can tell the edit went through.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.PassWordKeyInfo;
import com.ralvador.app.pairing.old.bean.SubInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateSubActivity extends BaseActivity implements View.OnClickListener {
    private PassWordKeyInfo passWordKeyInfo;
    /**
     * init reads this object's fields right away, so the caller must supply it in the intent.
     */
    private SubInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_update_sub);
        setTitleValue("修改子账户");
        info = (SubInfo) getIntentFrom("info");
        aq.id(R.id.btn_commit).clicked(this);
        // The account is only displayed. onClick never reads this field back, so changing it does
        // not affect the request.
        aq.id(R.id.et_account).text(info.account);
        aq.id(R.id.et_nick_name).text(info.nickName);
        aq.id(R.id.et_phone).text(info.contactPhone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                hideKeyboard(v);
                String nickName = aq.id(R.id.et_nick_name).getText().toString();
                String phone = aq.id(R.id.et_phone).getText().toString();

                if (StringUtils.isEmpty(nickName)) {
                    showMsg("昵称不能为空");
                    return;
                }
                if (StringUtils.isEmpty(phone)) {
                    showMsg("手机号不能为空");
                    return;
                }

                // Despite the name, add sends an update to the sub_user_update endpoint for an
                // existing sub-account.
                add(nickName, phone);

                break;
        }
    }

    /**
     * Sends subUserId from the intent object along with the edited nickName and contactPhone. A
     * null response shows the generic network message. A result that fails to parse returns
     * without any message.
     */
    private void add(String nickName, String phone) {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("subUserId", info.subUserId);
        params.put("nickName", nickName);
        params.put("contactPhone", phone);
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
                        showMsg("修改成功");
                        // Set only on success, so the calling screen sees a cancelled result after
                        // a failure or a back press.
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
        HttpHelper.getInstance().httpRequest(aq, Api.sub_user_update, params, cb);
    }
}
