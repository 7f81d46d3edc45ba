/*
 * Shows the same signing details as the verification screen, but its action button submits a
 * signing application instead. init hides or shows that button depending on the global
 * flexWorkStatus, then getData loads a PersonalInfo into info and buildView fills the views from
 * it. Each request method shows progress, sends an empty parameter map through HttpHelper with aq,
 * dismisses progress in the callback, parses a BaseJSonResult and branches on ResultCode.SUCCESS.
 * On success, apply may open a returned address in a web view and then finishes this screen.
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
import com.ralvador.app.pairing.base.MyApplication;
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
 * 入驻签约
 */

public class ContractSignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the signing details loaded by getData; null until a success response carries non-null
     * data.
     */
    private PersonalInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_sign_contract);
        setTitleValue("入驻签约");
        aq.id(R.id.tv_personal_edit).clicked(this);
        aq.id(R.id.tv_qualifications_edit).clicked(this);
        // The apply button is made visible and clickable only when flexWorkStatus is 0; for any
        // other value it keeps its layout visibility and gets no listener here.
        if (MyApplication.getInstance().flexWorkStatus == 0) {
            aq.id(R.id.btn_ok).visibility(View.VISIBLE).clicked(this);
        }
        // Called last so the click wiring is done before the asynchronous load starts.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_personal_edit) {  //　修改账户信息
            getAccountInfo();
        } else if (v.getId() == R.id.tv_qualifications_edit) {  //　修改资质证件
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class);
        } else if (v.getId() == R.id.btn_ok) {   //　申请签约
            apply();
        }else if(v.getId() == R.id.la_shop_no){  //　查看认证失败的原因
            showTip();
        }
    }

    /**
     * 　查看认证失败的原因
     */
    public void showTip(){
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
        // Integer math multiplies first, so a 720 px window gives 720 * 7 / 10 = 504 px for the
        // dialog width.
        layout.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layout);
        // A transparent window background leaves only the inflated tip view visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = view.findViewById(R.id.tv_msg);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_commit = view.findViewById(R.id.btn_commit);
        tv_title.setText("认证失败原因");
        // Uses the review comments from the loaded signing details.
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
                // Dismissing first means every outcome, including a null parse result, removes the
                // progress dialog.
                dismissProgressDialog();
                if (json != null) {
                    // Parsed as AccountInfo; a null result ends the callback with no message
                    // shown.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(AccountInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        AccountInfo data = (AccountInfo) result.getData();
                        // Opens AccountUpdateActivity with the fetched account data so the edit
                        // screen can show the current values.
                        IntentManager.getInstance().setIntentTo(mContext, AccountUpdateActivity.class, data, 100);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null JSON body is reported with the generic network error string.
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
                    // The string payload is treated as a page address and opened in WebAllActivity
                    // under the third-party agreement title.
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
     * 入驻签约
     */
    private void apply() {
        showProgressDialog();
        HashMap<String, Object> map = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Uses the URL-style parser because a successful response may carry a string
                    // address instead of an object.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // The web view opens only when an address is returned; with no address the
                        // screen simply closes.
                        if (result.getData() != null) {  // 返回地址，则跳转到网页
                            String data = (String) result.getData();
                            WebInfo webInfo = new WebInfo("签约", data);
                            IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, webInfo);
                        }
                        // Runs for every success case, so after a successful application this
                        // screen is always closed, whether or not a page was opened.
                        finish();
                    } else {
                        // On failure the server's info message is shown and the screen stays open.
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/app/flexible/sign/apply", map, cb);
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
                    // Parsed into PersonalInfo; a null result returns silently.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(PersonalInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // A null success payload leaves info null and skips buildView, so the
                        // views stay empty.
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

    /**
     * Fills the ID card images, names and bank fields from info; callers invoke it only after
     * checking that info is non-null.
     */
    private void buildView() {
        // Images load asynchronously from the URLs in the response.
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(), info.idCardFrontUrl);
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(), info.idCardBackUrl);
        aq.id(R.id.tv_gr_name).text(info.idCardName);
        aq.id(R.id.tv_gr_code).text(info.idCardNumber);
        aq.id(R.id.tv_account_name).text(info.accountName);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
    }
}
