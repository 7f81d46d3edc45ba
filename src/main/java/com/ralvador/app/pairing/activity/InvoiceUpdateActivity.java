/*
 * Adds or edits a saved invoice profile passed in the intent extra "info". init fills the text
 * fields from it and uses invoiceId 0 to pick the add title over the edit title. On commit,
 * onClick copies every field back into the same object, validates them in a fixed order and shows
 * only the first failure, and commit posts them. On success the id returned by the server is
 * stored in info and the updated object is handed back to the caller in the launching intent with
 * RESULT_OK.
 */
package com.ralvador.app.pairing.activity;

import android.content.Intent;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.InvoiceInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发票信息添加/编辑页
 */
public class InvoiceUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The object from the intent, changed in place by onClick and by the commit callback.
     */
    private InvoiceInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_invoice_update);
        info = (InvoiceInfo) getIntentFrom("info");
        // invoiceId 0 marks a record that has not been saved yet.
        setTitleValue(info.invoiceId == 0 ? "添加发票信息" : "编辑发票信息");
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
        if (R.id.btn_commit == v.getId()) {
            // Fields are copied before validation, so info holds the edited text even when a check
            // fails and nothing is sent.
            info.invoiceTitle = aq.id(R.id.tv_account_name).getText().toString();
            info.taxNo = aq.id(R.id.tv_account_no).getText().toString();
            info.address = aq.id(R.id.tv_account_addr).getText().toString();
            info.telephone = aq.id(R.id.tv_account_telephone).getText().toString();
            info.depositBank = aq.id(R.id.tv_account_bank).getText().toString();
            info.accountNumber = aq.id(R.id.tv_account_num).getText().toString();
            info.mailAddress = aq.id(R.id.tv_account_address).getText().toString();
            info.mailContact = aq.id(R.id.tv_account_contact).getText().toString();
            info.mailContactPhone = aq.id(R.id.tv_account_mobile).getText().toString();

            // Checks run in this order and stop at the first failure; mailAddress is checked last
            // although it is copied earlier, and commit runs only when every check passes.
            if (StringUtils.isEmpty(info.invoiceTitle)) {
                showMsg("请输入发票抬头");
            } else if (StringUtils.isEmpty(info.taxNo)) {
                showMsg("请输入纳税识别号");
            } else if (StringUtils.isEmpty(info.address)) {
                showMsg("请输入地址");
            } else if (StringUtils.isEmpty(info.telephone)) {
                showMsg("请输入固定电话");
            } else if (StringUtils.isEmpty(info.depositBank)) {
                showMsg("请输入开户银行");
            } else if (info.depositBank.length() > 30 || info.depositBank.length() < 5) {
                showMsg("开户银行必须在5-30位之间");
            } else if (StringUtils.isEmpty(info.accountNumber)) {
                showMsg("请输入银行账号");
            } else if (info.accountNumber.length() > 30 || info.accountNumber.length() < 5) {
                showMsg("银行账号必须在5-30位之间");
            } else if (StringUtils.isEmpty(info.mailContact)) {
                showMsg("请输入邮寄联系人");
            } else if (StringUtils.isEmpty(info.mailContactPhone)) {
                showMsg("请输入联系电话");
            } else if (StringUtils.isNotMobileNO(info.mailContactPhone)) {
                showMsg("请输入正确的联系电话");
            } else if (StringUtils.isEmpty(info.mailAddress)) {
                showMsg("请输入邮寄地址");
            } else if (info.mailAddress.length() > 100 || info.mailAddress.length() < 5) {
                showMsg("邮寄地址必须在5-100位之间");
            } else {
                commit();
            }
        }
    }


    private void commit() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        // invoiceId goes out as it is, so a new record sends 0.
        params.put("invoiceId", info.invoiceId);
        params.put("invoiceTitle", info.invoiceTitle);
        params.put("taxNo", info.taxNo);
        params.put("address", info.address);
        params.put("telephone", info.telephone);
        params.put("accountNumber", info.accountNumber);
        params.put("depositBank", info.depositBank);
        params.put("mailAddress", info.mailAddress);
        params.put("mailContact", info.mailContact);
        params.put("mailContactPhone", info.mailContactPhone);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(
                            Integer.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        // The reply data is parsed as an Integer and stored as the id, so a newly
                        // added record comes back to the caller with the id the server returned.
                        info.invoiceId = (Integer) result.getData();
                        showMsg("操作成功");
                        // Reuses the launching intent and replaces its "info" extra with the
                        // updated object.
                        Intent intent = getIntent();
                        intent.putExtra("info", info);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }

            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/requirement/invoice-save-or-update", params, cb);
    }
}
