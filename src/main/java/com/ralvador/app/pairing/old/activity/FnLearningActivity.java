/*
 * Sends a consultation request from a page reached by a logged-in user. init registers the action
 * button and the share action. onClick either shows the login prompt or calls getData, which posts
 * a fixed request to the phone consult endpoint and shows the server's answer as a message. A
 * successful return from the login screen under request code 100 sends the request automatically
 * through onActivityResult.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FnLearningActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void init() {
        setContentView(R.layout.activity_f_learning);
        setTitleValue("学术赋能");
        setRightShare();
        // The action button is registered for every user; this screen hides it from no user type.
        aq.id(R.id.tv_job).clicked(this);
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        // super.onAction runs first so the base class keeps handling its own title-bar views; the
        // right-hand image shares with code 2 and no extra arguments.
        if(v.getId() == R.id.content_right_img){
            getShare(2,null,null);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_job){
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            getData();
        }
    }

    /**
     * The body never varies here (consultType 4, id 0 and a constant name), so each tap posts the
     * same request.
     */
    private void getData(){
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("consultType", 4);
        map.put("id",0);
        map.put("name","学术服务");
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissing first guarantees the progress dialog closes whichever branch follows,
                // including a network failure that delivers a null object.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    // An unparseable reply returns silently, so no message appears in that case.
                    if (result == null)
                        return;
                    // On success a fixed confirmation is shown; otherwise the server's info text
                    // is passed through as the message.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("预约咨询成功，客服将尽快与您联系");
                    } else {
                        showMsg(result.getInfo());
                    }
                } else
                    showMsg(getString(R.string.msg_http));
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.phone_consult, map, callback);
    }

    /**
     * 前往登录提示
     */
    public void showLoginTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Width is seven tenths of the window, multiplied before dividing in integer arithmetic: a
        // 720-pixel window gives 720 * 7 / 10 = 504.
        attributes.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        // The window background is made transparent so only the inflated tip layout is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView btn_commit = view.findViewById(R.id.btn_commit);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        tv_msg.setText("该功能仅登录用户可使用");
        btn_commit.setText("前往登录");
        btn_cancel.setText("继续浏览");

        btn_commit.setOnClickListener((where) -> {
            dialog.dismiss();
            // The request code 100 passed here is the one onActivityResult checks before resending
            // the consultation.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });

        btn_cancel.setOnClickListener((l) -> {
            dialog.dismiss();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request goes out only after a successful login started from this screen's prompt; a
        // cancelled login sends nothing.
        if (resultCode == RESULT_OK && requestCode == 100) {
            getData();
        }
    }
}
