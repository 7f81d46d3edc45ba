/*
 * Screen for signing the entry contract. Each onResume refetches the signing details from
 * Api.flexible_sign_info into info and fills the ID-card images and account fields, so edits made
 * on the account or qualification screens it opens show up on return. The confirm button is shown
 * only while MyApplication's flexWorkStatus is 0, and it submits Api.flexible_sign_apply only
 * after info has loaded. A successful apply may return a URL, which is opened in WebAllActivity
 * before this screen finishes. Requests share one pattern: a progress dialog, a post through
 * HttpHelper with aq, and the dialog dismissed first in the callback.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.PersonalInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ContractSignActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Latest signing details from getData. Null before the first successful load, and apply is
     * blocked while it is null.
     */
    private PersonalInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_sign_contract);
        setTitleValue("入驻签约");
        aq.id(R.id.tv_personal_edit).clicked(this);
        aq.id(R.id.tv_qualifications_edit).clicked(this);
        // Only a status of 0 reveals and wires the confirm button; any other value leaves btn_ok
        // as the layout defines it, with no click handling from this class.
        if(MyApplication.getInstance().flexWorkStatus==0){
            aq.id(R.id.btn_ok).visibility(View.VISIBLE).clicked(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_personal_edit) {
            // Opens the account editor directly with 1 as its argument, unlike the authentication
            // screen, which first queries the account.
            NewAccountActivity.start(this,1);
        } else if (v.getId() == R.id.tv_qualifications_edit) {
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsShowActivity.class);
        } else if (v.getId() == R.id.btn_ok) {
            // info is set only by a successful getData with data, so this stops a submission
            // before any account details exist and tells the user to set up the account first.
            if(info==null){
                showMsg("请先设置账户信息");
                return;
            }
            apply();
        }else if(v.getId()==R.id.la_shop_no){
            showTip();
        }
    }

    /**
     * Reloading here rather than in init refreshes the fields each time the user returns from an
     * editor screen. The cost is one request per resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Same centred tip dialog as on the authentication screen: 70% of the window width (for
     * example 1080 px gives 756 px), wrap-content height, and a transparent window background.
     */
    public void showTip() {
        View layout = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, layout, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = layout.findViewById(R.id.tv_msg);
        TextView tv_title = layout.findViewById(R.id.tv_title);
        TextView btn_commit = layout.findViewById(R.id.btn_commit);
        tv_title.setText("认证失败原因");
        // Dereferences info, so it must already have been loaded by getData.
        tv_msg.setText(info.reviewComments);
        btn_commit.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }

    /**
     * Fetches the agreement URL with no parameters and opens it in WebAllActivity under a fixed
     * title when the result code is success.
     */
    private void getRealAgreement() {
        showProgressDialog();
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<String> result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        String data = result.getData();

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
        HttpHelper.getInstance().httpRequest(aq, Api.flexible_agreement, param, cb);
    }

    /**
     * Submits the signing request with an empty parameter map. The response data is read as a URL
     * string, not as a bean.
     */
    private void apply() {
        showProgressDialog();
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<String> result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // A null URL skips the web page, but the screen still finishes on success.
                        if(result.getData()!=null){
                            String data = result.getData();
                            WebInfo info = new WebInfo("签约", data);
                            IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, info);
                        }
                        // Runs for every success code, so the user leaves this screen whether or
                        // not a signing page was opened.
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.flexible_sign_apply, param, cb);
    }

    /**
     * Loads the signing details into info and refreshes the views only when the data is non-null.
     * Error codes show the server's info text, and a missing response shows msg_http.
     */
    private void getData() {
        showProgressDialog();
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<PersonalInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(PersonalInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = result.getData();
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
        HttpHelper.getInstance().httpRequest(aq, Api.flexible_sign_info, param, cb);
    }

    /**
     * Requires a non-null info. It sets the images and the account text fields, the same as on the
     * authentication screen.
     */
    private void buildView() {
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(),info.idCardFrontUrl);
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(),info.idCardBackUrl);
        aq.id(R.id.tv_gr_name).text(info.idCardName);
        aq.id(R.id.tv_gr_code).text(info.idCardNumber);
        aq.id(R.id.tv_account_name).text(info.accountName);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
    }
}
