/*
 * Shows a platform service bill that is awaiting payment and offers a settlement button. init sets
 * the title, wires the button and calls getData. getData posts billNo from the incoming row to
 * bill_platform_detail and, on success, keeps the reply in info for buildView. The button reads
 * the same info field, so it works only once a detail has loaded. It then hands
 * OrderSettlementActivity the unpaid remainder with tag 2.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.PlatformInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：平台服务订单详情
 */
public class OrderPlatformDetailWaitActivity extends BaseActivity {

    /**
     * Incoming row; only billNo is read, as the request key.
     */
    private PlatformInfo listInfo;
    /**
     * Loaded detail, null until a successful reply; the settlement button and the related-service
     * tap both read it.
     */
    private PlatformInfo info;

    @Override
    public void init() {
        setStatusBarColor(R.color.color_main,1);
        setContentView(R.layout.activity_platform_detail_wait);
        listInfo = (PlatformInfo) getIntentFrom("info");
        setTitleValue("待付款");
        aq.id(R.id.btn_settlement).clicked(v->{
            // Taps before the reply, or after a failed one, are ignored because the price depends
            // on info.
            if (info == null) return;
            Bundle bundle = new Bundle();
            // The remainder is serviceCharge minus paymentAmount, taken before formatting: 800 and
            // 300 give 500. The screen shows the two values separately but sends only their
            // difference.
            bundle.putString("price", StringUtils.divideDecimalStrings(info.serviceCharge - info.paymentAmount));
            // Tag 2 here against 1 in OrderEnableDetailWaitActivity tells the settlement screen
            // which kind of order started it.
            bundle.putInt("tag", 2);
            IntentManager.getInstance().setIntentTo(mContext, OrderSettlementActivity.class, bundle);
        });
        getData();
    }

    /**
     * 获取详情
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("billNo", listInfo.billNo);
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Closed before any check, so a null body, a parse failure and a server error all
                // clear the dialog.
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult _result = ECJSon2BeanUtils.toJsonBaseJSonResult(PlatformInfo.class, StringUtils.toString(json));
                    if (_result == null) {
                        return;
                    }
                    // Success requires both the SUCCESS code and the succeed flag; otherwise the
                    // server's info message is shown and info stays as it was.
                    if (ResultCode.SUCCESS.equals(_result.getResult()) && _result.getSucceed()) {
                        info = (PlatformInfo) _result.getData();
                        buildView();
                    } else {
                        showMsg(_result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.bill_platform_detail, map, cb);
    }

    private void buildView(){
        aq.id(R.id.tv_platform_order_price).text(StringUtils.divideDecimalStrings(info.serviceCharge));
        // The paid amount is shown as stored, not subtracted from the charge.
        aq.id(R.id.tv_platform_payment_price).text(StringUtils.divideDecimalStrings(info.paymentAmount));
        aq.id(R.id.tv_platform_type).text(info.chargeItemTypeName);
        aq.id(R.id.tv_platform_project).text(info.chargeItemName);
        // The related-service row and its tap to OrderDetailActivity are shown only when a service
        // order number is present.
        if (StringUtils.isNotEmpty(info.serviceOrderNo)) {
            aq.id(R.id.la_relation_service_line).visibility(View.VISIBLE);
            aq.id(R.id.la_relation_service).visibility(View.VISIBLE).clicked(v -> OrderDetailActivity.start(mContext, info.serviceOrderId.intValue()));
            aq.id(R.id.tv_relation_service).text(info.serviceOrderNo);
        }
        // billTime is displayed as received, without formatDate1.
        aq.id(R.id.tv_order_date).text(info.billTime);
    }
}
