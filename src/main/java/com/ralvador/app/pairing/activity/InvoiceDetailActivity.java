/*
 * Shows, read-only, the invoice already issued for one order. It reads orderId from the "int"
 * intent extra and fetches the same order invoice endpoint as the create screen. buildView fills
 * the invoice time, amount, type, service name and billing and mailing fields. An attachment image
 * is loaded when a download path is present; otherwise placeholder text is shown.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.InvoiceDetailInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.httphelper.ImageLoadHelper;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：开票详情
 */
public class InvoiceDetailActivity extends BaseActivity {

    /**
     * Read once in init and sent as the only request parameter.
     */
    private Integer orderId;
    private InvoiceDetailInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_invoice_detail);
        setTitleValue("开票信息");
        orderId = (Integer) getIntentFrom("int");
        getData();
    }


    /**
     * Needs info to be non-null; it is only called after a successful fetch.
     */
    private void buildView() {
        aq.id(R.id.tv_account_date).text(info.invoiceTime);
        // Amount is formatted by StringUtils.divisionDecimalTwo from a long, with the yuan unit
        // appended.
        aq.id(R.id.tv_account_money).text(StringUtils.divisionDecimalTwo(info.orderAmount.longValue()) + "元");
        // Type 1 shows "ordinary VAT invoice"; any other value shows "special VAT invoice".
        aq.id(R.id.tv_account_type).text(info.invoiceType == 1 ? "增值税普通发票" : "增值税专用发票");
        aq.id(R.id.et_edit).text(info.taxServiceName);
        aq.id(R.id.tv_account_name).text(info.invoiceTitle);
        aq.id(R.id.tv_account_no).text(info.taxNo);
        aq.id(R.id.tv_account_telephone).text(info.telephone);
        aq.id(R.id.tv_account_bank).text(info.depositBank);
        aq.id(R.id.tv_account_num).text(info.accountNumber);
        aq.id(R.id.tv_account_addr).text(info.address);
        aq.id(R.id.tv_account_address).text(info.mailAddress);
        aq.id(R.id.tv_account_contact).text(info.mailContact);
        aq.id(R.id.tv_account_mobile).text(info.mailContactPhone);
        // A non-empty download path shows and loads the image and hides tv_no_date; otherwise the
        // image is hidden and tv_no_date is shown.
        if (StringUtils.isNotEmpty(info.attachmentDownloadPath)) {
            ImageLoadHelper.getInstance().loadNotDef(aq.id(R.id.img_yyzz).visibility(View.VISIBLE).getImageView(), info.attachmentDownloadPath);
            aq.id(R.id.tv_no_date).visibility(View.GONE);
        } else {
            aq.id(R.id.img_yyzz).visibility(View.GONE);
            aq.id(R.id.tv_no_date).visibility(View.VISIBLE);
        }
    }


    private void getData() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed first so the progress dialog closes on every path.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(InvoiceDetailInfo.class, StringUtils.toString(json));
                    // A null parse result returns without any message.
                    if (jsonResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        info = (InvoiceDetailInfo) jsonResult.getData();
                        buildView();
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    // A null JSON body shows the generic network message.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/service/order/invoice", params, callback);
    }


}
