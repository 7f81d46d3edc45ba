/*
 * Shows a platform service bill that is paid or cancelled. The bill row from the intent sets the
 * title and supplies billNo, which getData posts to bill_platform_detail. A successful reply is
 * stored in info and rendered by buildView. Unlike the enabling-order screens, it shows the charge
 * and the paid amount as they come rather than their difference, and it prints billTime without
 * date formatting.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：平台服务订单详情
 */
public class OrderPlatformDetailActivity extends BaseActivity {

    /**
     * Incoming row; only paymentStatus and billNo are read.
     */
    private PlatformInfo listInfo;
    /**
     * Detail from the server, null until a successful reply; buildView and the related-service tap
     * read it.
     */
    private PlatformInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_platform_detail);
        listInfo = (PlatformInfo) getIntentFrom("info");
        // Status 2 titles the screen as paid; any other value titles it as cancelled.
        setTitleValue(listInfo.paymentStatus == 2 ? "已付款" : "已取消");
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
                // Dismissed first, so every outcome clears the dialog, including the silent return
                // for an unparsable body.
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult _result = ECJSon2BeanUtils.toJsonBaseJSonResult(PlatformInfo.class, StringUtils.toString(json));
                    if (_result == null) {
                        return;
                    }
                    // A reply counts as successful only when the result code equals
                    // ResultCode.SUCCESS and the succeed flag is true. info is assigned before
                    // buildView because buildView reads the field.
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
        aq.id(R.id.tv_platform_payment_price).text(StringUtils.divideDecimalStrings(info.paymentAmount));
        aq.id(R.id.tv_platform_type).text(info.chargeItemTypeName);
        aq.id(R.id.tv_platform_project).text(info.chargeItemName);
        // The related-service row and its tap to OrderDetailActivity appear only for a bill with a
        // service order number; otherwise the layout's own visibility stands.
        if (StringUtils.isNotEmpty(info.serviceOrderNo)) {
            aq.id(R.id.la_relation_service_line).visibility(View.VISIBLE);
            aq.id(R.id.la_relation_service).visibility(View.VISIBLE).clicked(v -> OrderDetailActivity.start(mContext, info.serviceOrderId.intValue()));
            aq.id(R.id.tv_relation_service).text(info.serviceOrderNo);
        }
        aq.id(R.id.tv_order_date).text(info.billTime);
    }
}
