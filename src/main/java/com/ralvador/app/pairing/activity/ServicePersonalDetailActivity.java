/*
 * Shows the certification detail of one channel: init reads channelNo from the intent and fetches
 * the record once, and buildView fills names, account fields and ID-card images and reveals a
 * panel for the review status. Only status 2 wires the failure panel, which opens a dialog with
 * info.reviewComments, and the button to ContractAuthActivity. The edit link fetches account info
 * and opens the account update screen with it, and the agreement button fetches an agreement URL
 * and opens it in a web page.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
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
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.AccountInfo;
import com.ralvador.app.pairing.bean.PersonalInfo;
import com.ralvador.app.pairing.bean.WebInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方平台认证详情
 */
public class ServicePersonalDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Detail record from the last successful load; buildView reads it, and showTip is reached only
     * through a listener that buildView attaches after info is set.
     */
    private PersonalInfo info;
    /**
     * Channel identifier passed by the list screen; when it is empty it is left out of the detail
     * request.
     */
    private String channelNo;

    @Override
    public void init() {
        setContentView(R.layout.activity_service_personal_detail);
        setTitleValue("通道认证");

        aq.id(R.id.tv_personal_edit).clicked(this);
        aq.id(R.id.btn_xy).clicked(this);
        // Read with getIntentFrom under the key "string" and cast to String; the list screen
        // passes channelNo as its extra.
        channelNo = (String) getIntentFrom("string");
        // Fetched once here, not in onResume, so returning from the account update screen does not
        // reload the detail.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_personal_edit) {
            getAccountInfo();
        } else if (v.getId() == R.id.btn_xy) {
            getRealAgreement();
        } else if (v.getId() == R.id.btn_ok) {
            IntentManager.getInstance().setIntentTo(mContext, ContractAuthActivity.class);
            // finish removes this screen, so pressing back from contract authorisation does not
            // return here.
            finish();
        } else if (v.getId() == R.id.la_shop_no) {
            showTip();
        }
    }

    public void showTip() {

        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        final Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Seven tenths of the window width, multiplied first so integer division keeps the value:
        // 1080 × 7 / 10 = 756 px, while computing 7 / 10 first would give 0.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // The transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_commit = (TextView) view.findViewById(R.id.btn_commit);
        tv_title.setText("认证失败原因");
        tv_msg.setText(info.reviewComments);
        tv_commit.setOnClickListener(v -> dialog.dismiss());
    }

    private void getAccountInfo() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(AccountInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        AccountInfo info = (AccountInfo) result.getData();
                        // The fetched AccountInfo and the number 100 go to IntentManager together
                        // with the target screen.
                        IntentManager.getInstance().setIntentTo(mContext, AccountUpdateActivity.class, info, 100);

                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/account/info", params, cb);
    }

    //获取实名认证协议
    private void getRealAgreement() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // This parser yields the data as a String, opened under a fixed title in
                    // WebAllActivity. The button is hidden when agreementUrl is empty, yet the
                    // page shown comes from this request, not from agreementUrl.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        String data = (String) result.getData();
                        WebInfo info = new WebInfo("第三方平台协议", data);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);


                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/common/flexible-agreement", params, cb);
    }

    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        // Without a channelNo the request goes out with no parameters.
        if (StringUtils.isNotEmpty(channelNo))
            params.put("channelNo", channelNo);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Closed before branching, so every outcome, including the silent return on an
                // unparseable body, removes the dialog.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(PersonalInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (PersonalInfo) result.getData();
                        if (info != null) {
                            buildView();
                        }

                    } else {
                        showMsg(result.getInfo());
                    }

                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/flexible/pers-register-detail", params, cb);
    }

    private void buildView() {
        // An empty agreementUrl hides the agreement button, and nothing here shows it again.
        if (StringUtils.isEmpty(info.agreementUrl)) {
            aq.id(R.id.btn_xy).visibility(View.GONE);

        }
        // Each status only makes its own panel visible: 0 is waiting, 1 approved and 2 not passed.
        // Any other value shows no panel.
        switch (info.reviewStatus) {
            case 0:
                aq.id(R.id.la_shop_wait).visibility(View.VISIBLE);
                break;
            case 1:
                aq.id(R.id.la_shop_yes).visibility(View.VISIBLE);
                break;
            case 2:
                aq.id(R.id.la_shop_no).visibility(View.VISIBLE).clicked(this);//未通过
                aq.id(R.id.btn_ok).visibility(View.VISIBLE).clicked(this);
                break;
        }
        // Both ID-card images load through ImageLoadHelper from the URLs in the record.
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(), info.idCardFrontUrl);
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(), info.idCardBackUrl);


        aq.id(R.id.tv_gr_name).text(info.idCardName);
        aq.id(R.id.tv_gr_code).text(info.idCardNumber);
        aq.id(R.id.tv_account_name).text(info.accountName);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
    }
}
