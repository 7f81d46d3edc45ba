/*
 * Shows an information page with a share action and a button that books a consultation. The button
 * works only for a logged-in user; otherwise a dialog offers login. Login is launched with the
 * value 100, and onActivityResult sends the booking once login returns RESULT_OK. getData shows a
 * progress dialog, posts consultType 5, id 0 and a fixed name through HttpHelper, and reports the
 * server's answer as a message.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 研发赋能
 */
public class FnDevelopActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void init() {
        setContentView(R.layout.activity_f_dev);
        setTitleValue("研发赋能");
        setRightShare();
        aq.id(R.id.tv_job).clicked(this);
    }

    @Override
    public void onAction(View view) {
        super.onAction(view);
        if (view.getId() == R.id.content_right_img) {
            // Share type 4 with null arguments; the other share parameters are left to getShare.
            getShare(4, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_job) {
            // The booking request is sent only when MyApplication holds user info.
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            getData();
        }
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("consultType", 5);
        params.put("id", 0);
        params.put("name", "研发服务");
        AjaxCallback<JSONObject> jsonCb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed first, so every branch below, including the early return, leaves no
                // progress dialog showing.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // Success depends only on the result code; the server's info text is shown
                    // otherwise.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("预约咨询成功，客服将尽快与您联系");
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.phone_consult, params, jsonCb);
    }

    public void showLoginTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
        p.width = DensityUtil.getWindowWidth(this) * 7 / 10; //宽度为屏幕的0.7倍
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p); //设置生效
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel);

        tvMsg.setText("该功能仅登录用户可使用");
        tvCommit.setText("前往登录");
        tvCancel.setText("继续浏览");
        tvCommit.setOnClickListener(v -> {
            dialog.dismiss();
            // The 100 passed here is the value onActivityResult compares against requestCode.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });
        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, the booking is sent at once without another tap, and the user
        // info is not checked again.
        if (resultCode == RESULT_OK && requestCode == 100) {
            getData();
        }
    }
}
