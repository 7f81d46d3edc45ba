/*
 * Shows the detail of one platform service bill that has been paid or cancelled. init titles the
 * screen from the passed-in bill's payment status and requests the full detail by bill number. A
 * successful response is stored in info, and buildView fills the charge, paid amount, charge item,
 * optional linked service order and bill time.
 */
package com.ralvador.app.pairing.activity;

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
 * 已付款或已取消平台服务订单详情
 *
 */
public class OrderPlatformDetailActivity extends BaseActivity {

    /**
     * listInfo is the bill from the list, used for its status and bill number; info is the fetched
     * detail and stays null until a successful response.
     */
    private PlatformInfo listInfo,info;

    @Override
    public void init() {
        setContentView(R.layout.activity_platform_detail);
        listInfo= (PlatformInfo) getIntentFrom("info");
        // Status 2 gives the paid title, and any other value gives the cancelled one.
        setTitleValue(listInfo.paymentStatus==2?"已付款":"已取消");
        getData();
    }
    private void getData(){
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        // Bills are looked up by bill number, while enablement orders use their order number.
        params.put("billNo",listInfo.billNo);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The dialog closes before any check, so it always goes away; a null parse result
                // returns with no message.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(PlatformInfo.class,
                            StringUtils.toString(object));
                    if (baseResult == null) return;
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
        // The paid field shows paymentAmount as it is, whereas the enablement screens show the
        // order amount minus the paid amount.
        aq.id(R.id.tv_platform_payment_price).text(StringUtils.divideDecimalStrings(info.paymentAmount));
        aq.id(R.id.tv_platform_type).text(info.chargeItemTypeName);
        aq.id(R.id.tv_platform_project).text(info.chargeItemName);
        // The link to the related service order appears only when its number is non-empty, and a
        // tap opens it by id.
        if(StringUtils.isNotEmpty(info.serviceOrderNo)){
            aq.id(R.id.la_relation_service_line).visibility(View.VISIBLE);
            aq.id(R.id.la_relation_service).visibility(View.VISIBLE).clicked(v -> {
                IntentManager.getInstance().setIntentTo(mContext, OrderDetailActivity.class,info.serviceOrderId);
            });
            aq.id(R.id.tv_relation_service).text(info.serviceOrderNo);
        }
        // The bill time is shown as raw text, with no date formatting.
        aq.id(R.id.tv_order_date).text(info.billTime);
    }
}
