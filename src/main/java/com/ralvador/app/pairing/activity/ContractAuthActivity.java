/*
 * Shows the user's signing details (ID card images, name, ID number and bank account) and lets
 * them resubmit channel verification from that screen. init wires the click targets and then calls
 * getData, whose callback stores the loaded PersonalInfo in info and calls buildView to fill the
 * views. Only after that does the failure-reason layout get a click listener, so showTip always
 * reads a loaded info. Every request method follows one pattern: show progress, send an empty
 * parameter map through HttpHelper with aq, then in the callback dismiss progress, parse into a
 * BaseJSonResult and branch on ResultCode.SUCCESS.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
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

import org.json.JSONObject;

/**
 * 通道认证
 */

public class ContractAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Signing details from the sign-info request; stays null until getData's callback gets a
     * success result whose data is non-null, and is then read by buildView and showTip.
     */
    private PersonalInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_sign_contract);
        setTitleValue("通道认证");
        aq.id(R.id.tv_personal_edit).clicked(this);
        aq.id(R.id.tv_qualifications_edit).clicked(this);
        // The layout is the same one ContractSignActivity inflates; here the confirm button is
        // always made visible and relabelled for verification, whereas that screen shows it only
        // when flexWorkStatus is 0.
        aq.id(R.id.btn_ok).visibility(View.VISIBLE).text("立即认证").clicked(this);
        // Called after all listeners are set; the views stay empty until the asynchronous response
        // arrives.
        getData();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the la_shop_no branch can only be reached after buildView has
        // registered that view, which happens only once info is non-null.
        if (v.getId() == R.id.tv_personal_edit) {  //　修改账户信息
            getAccountInfo();
        } else if (v.getId() == R.id.tv_qualifications_edit) {  //　修改资质证件
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class);
        } else if (v.getId() == R.id.btn_ok) {   //　立即认证
            apply();
        }else if(v.getId() == R.id.la_shop_no){   //　查看认证失败的原因
            showTip();
        }
    }

    /**
     *  点击没通过认证失败的布局弹出提示框
     */
    public void showTip(){
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision, e.g. a 1080 px window gives 1080 *
        // 7 / 10 = 756 px; writing 7 / 10 first would give 0.
        layout.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layout);
        // Replaces the window's default background with a transparent one so only the inflated tip
        // view is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_commit = view.findViewById(R.id.btn_commit);
        tv_title.setText("认证失败原因");
        // Shows the server's review comments that were loaded with the signing details.
        tv_msg.setText(info.reviewComments);
        tv_commit.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * 获取账户信息
     */
    private void getAccountInfo() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed before any branching so that every path, including the early return on
                // a failed parse, closes the progress dialog.
                dismissProgressDialog();
                if (json != null) {
                    // Parses the response into an AccountInfo payload; if parsing yields null the
                    // method returns silently without showing a message.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(AccountInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        AccountInfo data = (AccountInfo) result.getData();
                        // The fetched account data is handed to AccountUpdateActivity so the edit
                        // screen starts from the current values.
                        IntentManager.getInstance().setIntentTo(mContext, AccountUpdateActivity.class, data, 100);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null JSON body means no usable response, so the generic network error
                    // string is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/app/account/info", map, cb);
    }

    /**
     * 获取协议标识
     */
    private void getRealAgreement() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Uses the URL-style parser because the payload here is a plain string, which
                    // is then opened as the page address of the agreement web view.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        String data = (String) result.getData();
                        WebInfo webInfo = new WebInfo("第三方平台协议", data);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, webInfo);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/app/common/flexible-agreement", map, cb);
    }

    /**
     * 发起重新审核
     */
    private void apply() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Parsed with Void.class because only the result code and info message matter
                    // for this request.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("已成功提交认证申请，请耐心等待审核");
                        IntentManager.getInstance().setIntentTo(mContext, ServicePersonalChannelActivity.class);
                        // Closes this screen after opening the channel page, so going back does
                        // not return to the submitted form.
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/app/flexible/pers-register/retry", map, cb);
    }

    /**
     * 获取签约信息
     */
    private void getData() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(PersonalInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // If the success payload is null, info stays null, buildView is skipped
                        // and the page keeps its empty views.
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
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/app/flexible/sign-info/get", map, cb);
    }

    private void buildView() {
        // Both ID card images are loaded asynchronously from the URLs in the response.
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(), info.idCardFrontUrl);
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(), info.idCardBackUrl);
        aq.id(R.id.tv_gr_name).text(info.idCardName);
        aq.id(R.id.tv_gr_code).text(info.idCardNumber);
        aq.id(R.id.tv_account_name).text(info.accountName);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
        // The failure-reason click is wired only here, once info is known to be non-null.
        aq.id(R.id.la_shop_no).clicked(this);
    }
}
