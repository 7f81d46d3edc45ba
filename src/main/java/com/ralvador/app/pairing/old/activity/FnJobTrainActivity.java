/*
 * Sends a consultation request for a logged-in user with one tap. init wires the single action
 * button, onClick checks that a user is logged in, and getData posts a fixed request to the phone
 * consult endpoint and reports the outcome as a message. A user with no session gets showLoginTip
 * instead. Its login button starts LoginActivity with request code 100, and onActivityResult takes
 * a successful return under that code as the cue to send the request with no second tap. onAction
 * adds the title-bar share action.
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

public class FnJobTrainActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void init() {
        setContentView(R.layout.activity_f_job_train);
        setTitleValue("职业培训");
        setRightShare();
        // Users whose userType is 2 never see the button, so the click listener registered below
        // has nothing to fire on for them; the null check comes first so a guest, who has no user
        // info, does not fail here.
        if(MyApplication.getInstance().getUserInfo()!=null && MyApplication.getInstance().getUserInfo().userType==2){
            aq.id(R.id.tv_job).visibility(View.GONE);
        }
        aq.id(R.id.tv_job).clicked(this);
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        // super.onAction runs first so the base class still handles its own title-bar views; only
        // the right-hand image starts sharing, with code 5 and no extra arguments.
        if(v.getId() == R.id.content_right_img){
            getShare(5,null,null);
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
     * The request body is fixed for this screen (consultType 3, id 0 and a constant name), so
     * repeated taps send identical requests.
     */
    private void getData(){
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("consultType", 3);
        map.put("id",0);
        map.put("name","商学院");
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The progress dialog is dismissed before any branch, so it closes on success, on
                // a server error, on an unparseable reply and on a network failure alike.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    // A reply that cannot be parsed into a result ends here without any message,
                    // so the user gets no feedback in that case.
                    if (result == null)
                        return;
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
        // The dialog spans seven tenths of the window width, computed in integer arithmetic with
        // the multiply first: a 1080-pixel window gives 1080 * 7 / 10 = 756.
        attributes.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        // A transparent window background leaves only the inflated layout's own drawing visible
        // around the content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView btn_commit = view.findViewById(R.id.btn_commit);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        tv_msg.setText("该功能仅登录用户可使用");
        btn_commit.setText("前往登录");
        btn_cancel.setText("继续浏览");

        btn_commit.setOnClickListener((where) -> {
            dialog.dismiss();
            // Request code 100 must match the check in onActivityResult, which resends the
            // consultation once login succeeds.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });

        btn_cancel.setOnClickListener((l) -> {
            dialog.dismiss();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login or a result under any other request code leaves the request unsent.
        if (resultCode == RESULT_OK && requestCode == 100) {
            getData();
        }
    }
}
