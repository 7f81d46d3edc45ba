/*
 * Shows an enabling order that is still awaiting payment and lets the user go on to settle it.
 * init fixes the red awaiting-payment label, wires the settlement button, then calls getData.
 * getData posts the order number from the incoming row to empower_order_detail. A successful reply
 * is kept in info and rendered by buildView. The settlement button depends on that same info
 * field, so it does nothing until the detail has loaded; after that it passes the still-unpaid
 * amount to OrderSettlementActivity.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.newest.order.v170.OrderDetailActivity;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.BaseListAdapter;
import com.ralvador.app.pairing.old.base.BaseViewHolder;
import com.ralvador.app.pairing.old.bean.EnableInfo;
import com.ralvador.app.pairing.old.bean.EnableOrderInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：待付款赋能订单详情
 */
public class OrderEnableDetailWaitActivity extends BaseActivity {

    /**
     * Row passed in by the list screen; only orderNo is read, as the request key.
     */
    private EnableInfo listInfo;
    /**
     * Detail from the server; stays null until a successful reply, and that null is what the
     * settlement button checks.
     */
    private EnableInfo info;

    @Override
    public void init() {
        setStatusBarColor(R.color.title_bg,2);
        setContentView(R.layout.activity_enable_detail_wail);
        listInfo = (EnableInfo) getIntentFrom("info");
        setTitleValue("");
        // The label is fixed rather than read from the row; OrderFnChooseShowActivity opens this
        // screen for paymentStatus 1.
        aq.id(R.id.tv_admit_stat).text("待付款").textColorId(R.color.red);
        aq.id(R.id.btn_settlement).clicked(v->{
            // Ignores taps before the detail arrives or after a failed load, since the price comes
            // from info.
            if (info == null) return;
            Bundle bundle = new Bundle();
            // The price is the unpaid remainder as a formatted string: orderAmount 1000 and
            // paymentAmount 400 format 600. The tag is 1 here and 2 in
            // OrderPlatformDetailWaitActivity, so the settlement screen receives which kind of
            // order started it.
            bundle.putString("price", StringUtils.divideDecimalStrings(info.orderAmount - info.paymentAmount));
            bundle.putInt("tag", 1);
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
        map.put("orderNo", listInfo.orderNo);
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The dialog is closed before any check, so a null body, an unparsable one (which
                // returns silently) and a server error all clear it.
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult _result = ECJSon2BeanUtils.toJsonBaseJSonResult(EnableInfo.class, StringUtils.toString(json));
                    if (_result == null) {
                        return;
                    }
                    // Both the result code and the succeed flag must show success. Any other reply
                    // shows the server's info text and leaves info unset, which keeps the
                    // settlement button inert.
                    if (ResultCode.SUCCESS.equals(_result.getResult()) && _result.getSucceed()) {
                        info = (EnableInfo) _result.getData();
                        buildView();
                    } else {
                        showMsg(_result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.empower_order_detail, map, cb);
    }

    private void buildView(){
        aq.id(R.id.tv_enable_order_price).text(StringUtils.divideDecimalStrings(info.orderAmount));
        aq.id(R.id.tv_enable_payment_price).text(StringUtils.divideDecimalStrings(info.orderAmount - info.paymentAmount));
        aq.id(R.id.tv_enable_type).text(info.chargeItemTypeName);
        aq.id(R.id.tv_enable_project).text(info.chargeItemName);
        // Only an order with a service order number gets the related-service row and its
        // tap-through to OrderDetailActivity, keyed by serviceOrderId.
        if (StringUtils.isNotEmpty(info.serviceOrderNo)) {
            aq.id(R.id.la_relation_service_line).visibility(View.VISIBLE);
            aq.id(R.id.la_relation_service).visibility(View.VISIBLE).clicked(v->OrderDetailActivity.start(mContext,info.serviceOrderId.intValue()));
            aq.id(R.id.tv_relation_service).text(info.serviceOrderNo);
        }
        // The validity rows appear only when orderCycle has text; otherwise they keep the layout's
        // own visibility.
        if (StringUtils.isNotEmpty(info.orderCycle)){
            aq.id(R.id.la_enable_validity_line).visibility(View.VISIBLE);
            aq.id(R.id.la_enable_validity).visibility(View.VISIBLE);
            aq.id(R.id.tv_enable_validity).text(info.orderCycle);
        }
        aq.id(R.id.tv_order_date).text(StringUtils.formatDate1(info.orderTime));
        // An absent or empty orderDetails leaves the list without an adapter.
        if (info.orderDetails != null && !info.orderDetails.isEmpty()){
            BaseListAdapter adapter = new BaseListAdapter<EnableOrderInfo>(mContext, info.orderDetails, R.layout.item_enable_detail) {
                @Override
                public void getView(BaseViewHolder holder, int position, List<EnableOrderInfo> data, EnableOrderInfo bean) {
                    holder.setText(R.id.tv_name, bean.serviceItemName);
                    holder.setText(R.id.tv_price, StringUtils.divideDecimalStrings(bean.chargeAmount));
                    // Each row hides or shows its validity line explicitly, so the state never
                    // depends on what the view displayed before.
                    if (StringUtils.isEmpty(bean.chargeCycle)){
                        holder.isVisible(R.id.la_yx_date, false);
                    }else{
                        holder.isVisible(R.id.la_yx_date, true);
                        holder.setText(R.id.tv_yx_date, bean.chargeCycle);
                    }
                }
            };
            ListView listView = aq.id(R.id.list).adapter(adapter).getListView();
            // Called after the adapter is set, so the helper sees the list's rows.
            setListViewHeightBasedOnChildren(listView);
        }
    }
}
