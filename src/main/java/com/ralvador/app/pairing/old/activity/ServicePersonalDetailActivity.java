/*
 * Shows the verification details of one channel, chosen by the channel number passed in the
 * intent. init fetches the record once; the callback stores it in info, and buildView fills the
 * name, ID and account fields, loads both ID card images and reveals the block for the review
 * status. The failure-reason tip and the retry button get click handlers only when the status is
 * 2, and showTip reads info.reviewComments, so it runs only after a successful fetch. A separate
 * button fetches an agreement URL and opens it in a web page.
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

public class ServicePersonalDetailActivity extends BaseActivity implements View.OnClickListener{

    private String channelNo;

    @Override
    public void init() {
        setContentView(R.layout.activity_service_personal_detail);
        setTitleValue("通道认证");
        aq.id(R.id.tv_personal_edit).clicked(this);
        aq.id(R.id.btn_xy).clicked(this);
        // Read under the key "string"; if it is empty, getData sends the request without a
        // channelNo parameter.
        channelNo= (String) getIntentFrom("string");
        getData();
    }

    @Override
    public void onClick(View view) {
        // btn_ok and la_shop_no reach this method only after buildView has registered them for the
        // rejected status.
        if(view.getId()==R.id.tv_personal_edit){
            ReceivableAccountActivity.start(mContext,false);
        } else if(view.getId()==R.id.btn_xy){
            getRealAgreement();
        }else if(view.getId()==R.id.btn_ok){
            IntentManager.getInstance().setIntentTo(mContext,ContractAuthActivity.class);
            // Closing this screen means going back from contract authorization does not return
            // here.
            finish();
        }else if(view.getId()==R.id.la_shop_no){
            showTip();
        }
    }

    public void showTip(){
        View vs= LayoutInflater.from(this).inflate(R.layout.tip_layout_ok,null);
        Dialog sd= DialogUIUtils.showCustomAlert(ServicePersonalDetailActivity.this,vs,Gravity.CENTER).show();
        WindowManager.LayoutParams lp = sd.getWindow().getAttributes();
        // Dialog width is 70% of the window width, multiplied before dividing in integers: a 1080
        // px window gives 1080*7/10 = 756 px.
        lp.width = DensityUtil.getWindowWidth(this)*7/10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sd.getWindow().setAttributes(lp);
        // A transparent window background lets only the inflated layout's own shape show.
        sd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg =  vs.findViewById(R.id.tv_msg);
        TextView tv_title =  vs.findViewById(R.id.tv_title);
        TextView btn_commit= vs.findViewById(R.id.btn_commit);
        tv_title.setText("认证失败原因");
        tv_msg.setText(info.reviewComments);
        // The confirm button just closes the dialog; it triggers no other action.
        btn_commit.setOnClickListener(v ->sd.dismiss());
    }

    /**
     * Same flow as the channel list's agreement request, but against the flexible agreement
     * endpoint and with a different page title.
     */
    private void getRealAgreement() {
        showProgressDialog();
        HashMap<String, Object> ajaxParams = new HashMap<String, Object>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonUrlResult(StringUtils.toString(object));
                    if(result==null){
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {  //成功
                        String agreementUrl = (String) result.getData();
                        WebInfo webInfo = new WebInfo("第三方平台协议", agreementUrl);
                        IntentManager.getInstance().setIntentTo(mContext, WebAllActivity.class, webInfo);
                    } else {
                        showMsg(result.getInfo()); //错误
                    }
                } else { //网络异常
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.flexible_agreement, ajaxParams, ajaxCallback);
    }


    /**
     * Null until getData's callback succeeds; buildView and showTip both read it without checking.
     */
    private PersonalInfo info;
    private void getData() {
        showProgressDialog();
        Map<String, Object> ajaxParams = new HashMap<>();
        if(StringUtils.isNotEmpty(channelNo)){
            ajaxParams.put("channelNo",channelNo);
        }
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // 关闭对话框
                dismissProgressDialog();
                // ajax返回结果
                if (object != null) {
                    BaseJSonResult result= ECJSon2BeanUtils.toJsonBaseJSonResult(PersonalInfo.class,StringUtils.toString(object));
                    if(result==null){
                        return;
                    }
                    // 成功
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info= (PersonalInfo) result.getData();
                        // buildView dereferences info on its first line, so it runs only when data
                        // was present.
                        if(info!=null){
                            buildView();
                        }
                    } else {
                       showMsg(result.getInfo()); //错误
                    }
                } else { // 网络异常
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.flexible_pers_detail, ajaxParams, ajaxCallback);
    }

    private void buildView(){
        // With no agreement URL the agreement button is hidden, so getRealAgreement cannot be
        // started from this screen.
        if(StringUtils.isEmpty(info.agreementUrl)){
            aq.id(R.id.btn_xy).visibility(View.GONE);
        }
        // 0 is pending, 1 approved, 2 rejected; only the matching block is made visible, and any
        // other value reveals none of them.
        switch (info.reviewStatus){
            case 0://待审核
                aq.id(R.id.la_shop_wait).visibility(View.VISIBLE);
                break;
            case 1://通过
                aq.id(R.id.la_shop_yes).visibility(View.VISIBLE);
                break;
            case 2://不通过
                // Handlers are attached only in the rejected case, so the reason tip and the retry
                // button respond only when the record carries review comments to show.
                aq.id(R.id.la_shop_no).visibility(View.VISIBLE).clicked(this);
                aq.id(R.id.btn_ok).visibility(View.VISIBLE).clicked(this);
                break;
        }
        // Both ID card images load from URLs in the record into their image views.
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_front).getImageView(),info.idCardFrontUrl);
        ImageLoadHelper.getInstance().load(aq.id(R.id.img_req_back).getImageView(),info.idCardBackUrl);

        aq.id(R.id.tv_gr_name).text(info.idCardName);
        aq.id(R.id.tv_gr_code).text(info.idCardNumber);

        aq.id(R.id.tv_account_name).text(info.accountName);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
    }

}
