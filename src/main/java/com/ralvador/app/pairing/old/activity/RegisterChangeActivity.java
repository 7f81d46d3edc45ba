/*
 * Makes the user pick one of two identities and cannot be left without choosing. Tapping either
 * button sets type to 1 or 2 and at once posts it as the identity choice. On success it updates
 * the in-memory user and opens guide screen 3 for type 1 or guide screen 1 otherwise, closing the
 * login and register screens. The back arrow is hidden and key presses only show a prompt.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.KeyEvent;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.AppManager;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterChangeActivity extends BaseActivity implements View.OnClickListener {
    private Integer type;
    @Override
    public void init() {
        setContentView(R.layout.activity_register_change);
        setTitleValue("注册");
        // Hidden along with the key override below, so the screen offers no way out but choosing.
        aq.id(R.id.content_back_img).visibility(View.GONE);
        aq.id(R.id.btn_fws).clicked(this);
        aq.id(R.id.btn_mah).clicked(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fws) {
            type = 1;
        } else if (v.getId() == R.id.btn_mah) {
            type = 2;
        }
        // Only the two buttons above are registered, so type is always set to 1 or 2 before the
        // request goes out.
        choose();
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
                    // Same user updates as RegisterActivity.choose(): userType and platformRole
                    // take the type, and subUserType is set to 1.
                    if (ResultCode.SUCCESS.equals(mResult.getResult())) {
                        MyApplication.getInstance().getUserInfo().userType = type;
                        MyApplication.getInstance().getUserInfo().subUserType = 1;
                        MyApplication.getInstance().setPlatformRole(type);
                        MyApplication.getInstance().getUserInfo().platformRole = type;
                        // Type 1 goes to guide screen 3; type 2, or any other value, goes to guide
                        // screen 1.
                        if (type == 1) {
                            IntentManager.getInstance().setIntentTo(mContext, GuideOperate3Activity.class);
                        } else {
                            IntentManager.getInstance().setIntentTo(mContext, GuideOperate1Activity.class);
                        }
                        // Closing login and register first leaves no earlier screen of the flow on
                        // the stack once this one finishes.
                        AppManager.getInstance().finishActivity(LoginActivity.class);
                        AppManager.getInstance().finishActivity(RegisterActivity.class);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Does not call super, so the Activity's own back handling is skipped; every key press
        // shows the prompt instead.
        showMsg("请选择一个身份");
        return false;
    }
}
