/*
 * Lets a logged-in user pick one turnover bracket from a list held by the application and request
 * a consultation tagged with it. init loads the list into finance. Tapping the chooser row opens a
 * single-column picker through buildEnums, which stores the selection in info and shows its title
 * on screen. Tapping the action button checks login, then the selection, then calls getData, which
 * posts the bracket's val and title to the phone consult endpoint. After a successful login under
 * request code 100, onActivityResult sends the request only if a bracket was already chosen.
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
import com.ralvador.app.pairing.old.bean.VTInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.ralvador.app.pairing.old.view.SingleOptionsPicker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class FnTaxActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void init() {
        setContentView(R.layout.activity_f_tax);
        setTitleValue("财税专家");
        setRightShare();
        aq.id(R.id.tv_job).clicked(this);
        aq.id(R.id.la_yq_choose).clicked(this);

        // finance is read once here, so later picker use works on the list as it stood when the
        // screen opened.
        finance = MyApplication.getInstance().enumsInfo.finance;
    }

    @Override
    public void onAction(View v) {
        super.onAction(v);
        if (v.getId() == R.id.content_right_img) {
            // super.onAction runs first so the base class keeps its own title-bar handling; the
            // right-hand image shares with code 3.
            getShare(3, null, null);
        }
    }

    /**
     * Picker options in display order; the index the picker reports is an index into this list.
     */
    private List<VTInfo> finance;

    /**
     * The confirmed bracket stays null until the user picks one and then remains set while the
     * activity lives.
     */
    private VTInfo info;

    private void buildEnums() {
        // Titles are mapped in list order, so a title's position in the picker equals its
        // bracket's index in finance: choosing the third title yields options1 = 2 and
        // finance.get(2).
        List<String> operateStatus = finance.stream().map(info -> info.title).collect(Collectors.toList());
        //条件选择器
        SingleOptionsPicker<String> builder = new SingleOptionsPicker<>(this, 0, operateStatus, (options1, options2, options3, v) -> {
            // The label and info are set together so the text on screen always names the bracket
            // that getData will send.
            aq.id(R.id.tv_yq_type).text(finance.get(options1).title);
            info = finance.get(options1);
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_job) {
            // Login is checked before the selection, so a guest sees the login prompt even with no
            // bracket chosen.
            if (MyApplication.getInstance().getUserInfo() == null) {
                showLoginTip();
                return;
            }
            // This check matters because getData reads info.val and info.title directly.
            if (info == null) {
                showMsg("请选择营业额");
                return;
            }
            getData();
        } else if (v.getId() == R.id.la_yq_choose) {
            buildEnums();
        }
    }

    private void getData() {
        showProgressDialog();
        // Unlike a fixed request, the id and name here come from the chosen bracket, sent with
        // consultType 2.
        Map<String, Object> map = new HashMap<>();
        map.put("consultType", 2);
        map.put("id", info.val);
        map.put("name", info.title);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed before any branch, so the progress dialog closes on success, server
                // error, unparseable reply and network failure alike.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    // An unparseable reply ends here silently, with no message.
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
        // Seven tenths of the window width in integer arithmetic, multiplied first: 1080 * 7 / 10
        // = 756 pixels.
        attributes.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView btn_commit = view.findViewById(R.id.btn_commit);
        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        tv_msg.setText("该功能仅登录用户可使用");
        btn_commit.setText("前往登录");
        btn_cancel.setText("继续浏览");

        btn_commit.setOnClickListener((where) -> {
            dialog.dismiss();
            // Request code 100 ties this launch to the resend in onActivityResult.
            IntentManager.getInstance().setIntentTo(mContext, LoginActivity.class, "1", 100);
        });

        btn_cancel.setOnClickListener((l) -> {
            dialog.dismiss();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // no turnover chosen yet: the consult request needs one
        if (resultCode == RESULT_OK && requestCode == 100 && info != null) {
            getData();
        }
    }
}
