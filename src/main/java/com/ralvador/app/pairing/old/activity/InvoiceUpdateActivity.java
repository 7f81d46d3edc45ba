/*
 * Edits one invoice record. init fills the form from an InvoiceInfo passed in the intent. onClick
 * copies the form back into that same object and validates it field by field, and commit posts it
 * to the save endpoint. The object in the info field is shared by all three steps, so its
 * invoiceId sets the screen title and, after a successful save, holds the id the server returns.
 * On success the updated object goes back to the caller as the activity result and the screen
 * closes; any failure leaves the screen open with a message.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.InvoiceInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InvoiceUpdateActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The record being edited. init reads it once, and it is then changed in place by onClick and
     * by the save callback.
     */
    private InvoiceInfo info;
    @Override
    public void init(){
        setContentView(R.layout.activity_invoice_update);
        // Expects the launching intent to hold an InvoiceInfo under "info"; every following line
        // uses it without a null check.
        info=(InvoiceInfo)getIntentFrom("info");
        // An invoiceId of 0 marks a record not yet saved and gives the add title; any other id
        // gives the edit title.
        setTitleValue((info.invoiceId)==0?"添加发票信息":"编辑发票信息");
        aq.id(R.id.btn_commit).clicked(this);
        aq.id(R.id.tv_account_name).text(info.invoiceTitle);
        aq.id(R.id.tv_account_no).text(info.taxNo);
        aq.id(R.id.tv_account_telephone).text(info.telephone);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_addr).text(info.address);
        aq.id(R.id.tv_account_address).text(info.mailAddress);
        aq.id(R.id.tv_account_contact).text(info.mailContact);
        aq.id(R.id.tv_account_mobile).text(info.mailContactPhone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_commit:
                // The form is copied into info before validation, so even a rejected submit leaves
                // the typed values in the object.
                info.invoiceTitle= aq.id(R.id.tv_account_name).getText().toString();
                info.taxNo= aq.id(R.id.tv_account_no).getText().toString();
                info.address= aq.id(R.id.tv_account_addr).getText().toString();
                info.telephone= aq.id(R.id.tv_account_telephone).getText().toString();
                info.depositBank= aq.id(R.id.tv_account_bank).getText().toString();
                info.accountNumber= aq.id(R.id.tv_account_num).getText().toString();
                info.mailAddress= aq.id(R.id.tv_account_address).getText().toString();
                info.mailContact= aq.id(R.id.tv_account_contact).getText().toString();
                info.mailContactPhone= aq.id(R.id.tv_account_mobile).getText().toString();
                // Checks run in a fixed order and stop at the first failure, so the user sees one
                // message at a time.
                if(StringUtils.isEmpty(info.invoiceTitle)){
                    showMsg("请输入发票抬头");
                    return;
                }
                if(StringUtils.isEmpty(info.taxNo)){
                    showMsg("请输入纳税识别号");
                    return;
                }
                if(StringUtils.isEmpty(info.address)){
                    showMsg("请输入地址");
                    return;
                }
                if(StringUtils.isEmpty(info.telephone)){
                    showMsg("请输入固定电话");
                    return;
                }
                if(StringUtils.isEmpty(info.depositBank)){
                    showMsg("请输入开户银行");
                    return;
                }
                else {
                    // Length bounds are inclusive: a 4-character bank name is rejected, 5 and 30
                    // characters pass, and 31 is rejected.
                    if(info.depositBank.length()>30||info.depositBank.length()<5){
                        showMsg("开户银行必须在5-30位之间");
                        return;
                    }
                }
                if(StringUtils.isEmpty(info.accountNumber)){
                    showMsg("请输入银行账号");
                    return;
                }
                else {
                    if(info.accountNumber.length()>30||info.accountNumber.length()<5){
                        showMsg("银行账号必须在5-30位之间");
                        return;
                    }
                }
                if(StringUtils.isEmpty(info.mailContact)){
                    showMsg("请输入邮寄联系人");
                    return;
                }
                if(StringUtils.isEmpty(info.mailContactPhone)){
                    showMsg("请输入联系电话");
                    return;
                }
                // A contact phone that is present but fails the mobile-number check gets its own
                // message, separate from the empty case.
                if(StringUtils.isNotMobileNO(info.mailContactPhone)){
                    showMsg("请输入正确的联系电话");
                    return;
                }
                if(StringUtils.isEmpty(info.mailAddress)){
                    showMsg("请输入邮寄地址");
                    return;
                }
                else {
                    // The mailing address has wider bounds than the bank fields: 5 to 100
                    // characters inclusive.
                    if(info.mailAddress.length()>100||info.mailAddress.length()<5){
                        showMsg("邮寄地址必须在5-100位之间");
                        return;
                    }
                }
                // Reached only when every check above passed.
                commit();
                break;

        }
    }

    private void commit(){
        showProgressDialog();
        Map<String, Object> map=new HashMap<String, Object>();
        // invoiceId is sent with the other fields: 0 for a new record, or the existing id when
        // editing.
        map.put("invoiceId", info.invoiceId);
        map.put("invoiceTitle", info.invoiceTitle);
        map.put("taxNo", info.taxNo);
        map.put("address", info.address);
        map.put("telephone", info.telephone);
        map.put("accountNumber", info.accountNumber);
        map.put("depositBank", info.depositBank);
        map.put("mailAddress", info.mailAddress);
        map.put("mailContact", info.mailContact);
        map.put("mailContactPhone", info.mailContactPhone);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                // The dialog is dismissed before any branch, so it closes on success, server
                // error, parse failure and network failure alike.
                InvoiceUpdateActivity.this.dismissProgressDialog();
                if (jsonObject != null) {
                    BaseJSonResult<Integer> rs = ECJSon2BeanUtils.toJsonBaseJSonResult(Integer.class, StringUtils.toString(jsonObject));
                    // A response that does not parse ends the request with no message and leaves
                    // the screen open.
                    if (rs == null) {
                        return;
                    }
                    if(ResultCode.SUCCESS.equals(rs.getResult())){
                        // The server's integer data becomes the record's id, so a newly added
                        // invoice goes back to the caller with its assigned id.
                        info.invoiceId=rs.getData();
                        InvoiceUpdateActivity.this.showMsg("操作成功");
                        // The activity's own launch intent is reused as the result, so the caller
                        // gets its original extras with "info" replaced by the saved record.
                        Intent intent=InvoiceUpdateActivity.this.getIntent();
                        intent.putExtra("info", info);
                        InvoiceUpdateActivity.this.setResult(RESULT_OK, intent);
                        InvoiceUpdateActivity.this.finish();
                    }
                    else {
                        InvoiceUpdateActivity.this.showMsg(rs.getInfo());
                    }
                } else {
                    // A null JSON body, as on a network failure, shows the shared network error
                    // string.
                    InvoiceUpdateActivity.this.showMsg(InvoiceUpdateActivity.this.getString(R.string.msg_http));
                }
            }
        };
        // The request runs asynchronously, and the callback above handles every outcome.
        HttpHelper.getInstance().httpRequest(aq, Api.invoice_save, map, callback);
    }
}
