/*
 * Shows the detail of one pending platform service bill and lets the user pay what remains. init
 * sets the title and wires the settlement button, then requests the detail by bill number. A
 * successful response is stored in info and rendered by buildView. The button depends on that same
 * info and ignores taps until it has loaded.
 */
package com.ralvador.app.pairing.activity;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.PlatformInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 待付款平台服务订单详情
 *
 */
public class OrderPlatformDetailWaitActivity extends BaseActivity {

    /**
     * info is shared between buildView and the settlement button, and it is null until the detail
     * request succeeds.
     */
    private PlatformInfo listInfo,info;

    @Override
    public void init() {
        setImgTransparent(this);
        setContentView(R.layout.activity_platform_detail_wait);
        listInfo= (PlatformInfo) getIntentFrom("info");
        // The pending title is fixed because this screen is meant for unpaid bills.
        setTitleValue("待付款");
        // The button is wired before the request, so the null check keeps early taps from reading
        // a missing detail.
        aq.id(R.id.btn_settlement).clicked(v -> {
            if (info == null) return;
            Bundle bundle=new Bundle();
            // The price is the charge minus the amount already paid; for example, serviceCharge
            // 800 and paymentAmount 300 send the formatted form of 500. Tag 2 marks a platform
            // bill, as against 1 for enablement orders.
            bundle.putString("price",StringUtils.divideDecimalStrings(info.serviceCharge-info.paymentAmount));
            bundle.putInt("tag",2);
            //跳转至结算中心
            IntentManager.getInstance().setIntentTo(mContext, OrderSettlementActivity.class,bundle);
        });
        getData();
    }
    private void getData(){
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("billNo",listInfo.billNo);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The dialog closes first on every outcome; on a null parse result the method
                // returns quietly and the button stays inert.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(PlatformInfo.class,
                            StringUtils.toString(object));
                    if (baseResult == null) return;
                    // Only a response with both a success code and a success flag sets info; any
                    // other response shows the server's info text.
                    if (ResultCode.SUCCESS.equals(baseResult.getResult())&&baseResult.getSucceed()) {
                        info= (PlatformInfo) baseResult.getData();
                        buildView();
                    } else
                        showMsg(baseResult.getInfo());
                } else
                    showMsg(getString(R.string.msg_http));
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/bill/platform/detail/get",params,callback);
    }

    private void buildView(){
        aq.id(R.id.tv_platform_order_price).text(StringUtils.divideDecimalStrings(info.serviceCharge));
        // This field shows the amount already paid, while the settlement button sends the unpaid
        // remainder.
        aq.id(R.id.tv_platform_payment_price).text(StringUtils.divideDecimalStrings(info.paymentAmount));
        aq.id(R.id.tv_platform_type).text(info.chargeItemTypeName);
        aq.id(R.id.tv_platform_project).text(info.chargeItemName);
        // The related service order row appears only when a service order number is present.
        if(StringUtils.isNotEmpty(info.serviceOrderNo)){
            aq.id(R.id.la_relation_service_line).visibility(View.VISIBLE);
            aq.id(R.id.la_relation_service).visibility(View.VISIBLE).clicked(v -> {
                IntentManager.getInstance().setIntentTo(mContext, OrderDetailActivity.class,info.serviceOrderId);
            });
            aq.id(R.id.tv_relation_service).text(info.serviceOrderNo);
        }
        // The bill time is placed as received, with no date formatting.
        aq.id(R.id.tv_order_date).text(info.billTime);
    }
}
