/*
 * Screen for retrying channel authentication. On init it fetches the user's signing details from
 * Api.flexible_sign_info, keeps them in info and fills the ID-card images and account fields
 * through buildView. The two edit links open the receivable-account screen (after an
 * Api.account_info request) or the shop qualifications screen. The confirm button resubmits
 * through Api.flexible_sign_retry. Each of the four requests follows one pattern: show the
 * progress dialog, post through HttpHelper with the shared aq, and dismiss the dialog as the
 * callback's first step so it closes whatever the outcome; showTip reads info and so depends on
 * getData having succeeded first.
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
import com.ralvador.app.pairing.old.bean.AccountInfo;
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
import java.util.Map;

import org.json.JSONObject;

public class ContractAuthActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Signing details from the last successful getData response; null until then, and stays null
     * if the server answers success with no data.
     */
    private PersonalInfo info;

    @Override
    public void init() {
        // Uses the same layout as the signing screen; here btn_ok is relabelled and always made
        // visible instead of depending on the work status.
        setContentView(R.layout.activity_sign_contract);
        setTitleValue("通道认证");
        aq.id(R.id.tv_personal_edit).clicked(this);
        aq.id(R.id.tv_qualifications_edit).clicked(this);
        aq.id(R.id.btn_ok).visibility(View.VISIBLE).text("立即认证").clicked(this);
        // Called only from init in this class, so the displayed details are fetched once rather
        // than on every resume.
        getData();
    }

    /**
     * Dispatches by view id; only the edit links and btn_ok are registered to this listener in
     * init.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_personal_edit) {
            getAccountInfo();
        } else if (v.getId() == R.id.tv_qualifications_edit) {
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsShowActivity.class);
        }  else if (v.getId() == R.id.btn_ok) {
            apply();
        }else if(v.getId()==R.id.la_shop_no){
                showTip();
        }
    }
    /**
     * Builds a centred custom alert that shows the review comments. The window is resized after
     * show(), once the dialog window exists, and its background is made transparent so only the
     * inflated layout's own drawing is visible.
     */
    public void showTip() {
        View layout = LayoutInflater.from(this).inflate(R.layout.tip_layout_ok, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, layout, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision: a 1080 px window gives 1080 * 7 =
        // 7560, / 10 = 756 px, whereas 7 / 10 would be 0.
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = layout.findViewById(R.id.tv_msg);
        TextView tv_title = layout.findViewById(R.id.tv_title);
        TextView btn_commit = layout.findViewById(R.id.btn_commit);
        tv_title.setText("认证失败原因");
        // Requires info to be non-null, which only a successful getData with data guarantees.
        tv_msg.setText(info.reviewComments);
        btn_commit.setOnClickListener(view -> {
            dialog.dismiss();
        });
    }
    /**
     * Checks the account with accountType 1 before editing it. Success opens the receivable
     * account screen, a server error shows its message, and a missing response shows the generic
     * network message.
     */
    private void getAccountInfo() {
        showProgressDialog();
        Map<String, Object> param = new HashMap<>();
        param.put("accountType", 1);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    // A response that cannot be parsed gives null, and the callback then returns
                    // without any message; the progress dialog is already closed at that point.
                    BaseJSonResult<AccountInfo> result = ECJSon2BeanUtils.toJsonBaseJSonResult(AccountInfo.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        AccountInfo info = result.getData();
                        // Navigation happens only on a success code; false is passed straight
                        // through to ReceivableAccountActivity.start.
                        ReceivableAccountActivity.start(mContext, false);
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null JSON object means the request produced no usable body, so the generic
                    // msg_http text is shown instead of a server message.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.account_info, param, cb);
    }




    /**
     * Requests the agreement with no parameters and parses the data as a plain URL string. On
     * success it opens that URL in WebAllActivity under a fixed title.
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
     * Resubmits the authentication with an empty parameter map. Success shows a confirmation,
     * opens ServicePersonalChannelActivity and closes this screen. A failure code shows the
     * server's info text and leaves the screen open so the user can try again.
     */
    private void apply() {
        showProgressDialog();
        HashMap<String, Object> param = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("已成功提交认证申请，请耐心等待审核");
                        IntentManager.getInstance().setIntentTo(mContext, ServicePersonalChannelActivity.class);
                        // Finishing after starting the next screen removes this form from the back
                        // stack, so Back does not return to an already submitted request.
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.flexible_sign_retry, param, cb);
    }

    /**
     * Loads the signing details into info. buildView runs only when the data is non-null, so an
     * empty success leaves the layout's default contents in place.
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
     * Precondition: info is non-null. The two ID-card images load asynchronously through
     * ImageLoadHelper, and the name, ID number and bank account fields are set directly from info.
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
