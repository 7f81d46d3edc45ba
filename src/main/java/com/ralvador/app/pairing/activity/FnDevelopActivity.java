/*
 * Shows a development-service page with a share action and a button that books a phone
 * consultation. Booking needs a signed-in user. Without one, a dialog offers to open the login
 * screen, and when that screen returns OK the booking request is sent automatically. The request
 * posts fixed consult fields and shows the server's answer as a message.
 */
package com.ralvador.app.pairing.activity;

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
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能服务研发赋能:预约咨询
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
    public void onAction(View v) {
        super.onAction(v);
        if(v.getId() == R.id.content_right_img){
            getShare(4,null,null);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_job){
            // A null userInfo on the application object is treated as not logged in.
            if(MyApplication.getInstance().userInfo == null){
                showLoginTip();
            }else{
                getData();
            }
        }
    }

    /**
     * Posts a consult booking with type 5, id 0 and a fixed service name; the reply carries no
     * data, so only its result code and info text matter.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("consultType", 5);
        map.put("id", 0);
        map.put("name", "研发服务");
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(Void.class,
                                    StringUtils.toString(object));

                    if (baseJSonResult == null) {
                        return;
                    } else {
                        // Success here depends only on the result code, with no succeed flag as in
                        // the upload flow; any other code shows the server's info text.
                        if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                            showMsg("预约咨询成功，客服将尽快与您联系");
                        } else {
                            showMsg(baseJSonResult.getInfo());
                        }
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq,
                "https://backend.example/pairing/park/phone-consult", map, callback);
    }

    public void showLoginTip(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        // Uses the same centred dialog at 70% width as the other tip dialogs, with both buttons
        // relabelled for a login prompt.
        Dialog dialog = DialogUIUtils.showCustomAlert(this, contentView, Gravity.CENTER).show();
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(wl);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView tvMsg = contentView.findViewById(R.id.tv_msg);
        TextView btnCommit = contentView.findViewById(R.id.btn_commit);
        TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
        tvMsg.setText("该功能仅登录用户可使用");
        btnCommit.setText("前往登录");
        btnCancel.setText("继续浏览");
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            // Login is started with request code 100, which onActivityResult uses to resume the
            // booking.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the login screen sends the booking straight away; a cancelled login
        // leaves the page as it was.
        if (resultCode == RESULT_OK && requestCode == 100) {
            getData();
        }
    }
}
