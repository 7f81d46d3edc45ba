/*
 * Shows one enabling order whose payment is not pending. The row passed in through the intent sets
 * the status label and supplies the order number, which getData sends to the empower_order_detail
 * endpoint. The parsed reply fills the screen. init sets the label before any network call and
 * then starts the request. The callback stores the reply in info and only then calls buildView,
 * which reads that field and builds the item list. When the screen is opened from
 * OrderFnChooseShowActivity, orders with paymentStatus 1 go to OrderEnableDetailWaitActivity
 * instead.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：赋能订单详情
 */
public class OrderEnableDetailActivity extends BaseActivity {

    /**
     * The list row handed in by the caller; only its paymentStatus and orderNo are read here.
     */
    private EnableInfo listInfo;
    /**
     * Full detail from the server, null until a successful reply; buildView and the
     * related-service click handler read it.
     */
    private EnableInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_enable_detail);
        listInfo = (EnableInfo) getIntentFrom("info");
        setTitleValue("");
        // Status 2 shows the paid label in green; every other value, including an unexpected one,
        // falls to the cancelled label in grey.
        if (listInfo.paymentStatus == 2){
            aq.id(R.id.tv_admit_stat).text("已付款").textColorId(R.color.green_new);
        }else {
            aq.id(R.id.tv_admit_stat).text("已取消").textColorId(R.color.text_gray9);
        }
        getData();
    }

    /**
     * 获取详情
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("orderNo", listInfo.orderNo);
        // Runs when the request finishes. The progress dialog is closed first so it goes away on
        // every path, including the silent return when the body cannot be parsed into a result.
        AjaxCallback cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (null != json) {
                    BaseJSonResult _result = ECJSon2BeanUtils.toJsonBaseJSonResult(EnableInfo.class, StringUtils.toString(json));
                    if (_result == null) {
                        return;
                    }
                    // Success needs both the result code to equal ResultCode.SUCCESS and the
                    // succeed flag to be set; otherwise the server's message is shown and the
                    // screen keeps its layout placeholders.
                    if (ResultCode.SUCCESS.equals(_result.getResult()) && _result.getSucceed()) {
                        // info is set before buildView because buildView, and the click handler it
                        // installs, read the field rather than a parameter.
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
        // The outstanding amount is the difference taken before formatting: orderAmount 500 and
        // paymentAmount 200 pass 300 to divideDecimalStrings.
        aq.id(R.id.tv_enable_payment_price).text(StringUtils.divideDecimalStrings(info.orderAmount - info.paymentAmount));
        aq.id(R.id.tv_enable_type).text(info.chargeItemTypeName);
        aq.id(R.id.tv_enable_project).text(info.chargeItemName);
        // The related-service row is shown only when a service order number exists, and tapping it
        // opens OrderDetailActivity with serviceOrderId. Otherwise the row keeps the visibility
        // the layout gives it.
        if (StringUtils.isNotEmpty(info.serviceOrderNo)) {
            aq.id(R.id.la_relation_service_line).visibility(View.VISIBLE);
            aq.id(R.id.la_relation_service).visibility(View.VISIBLE).clicked(v->OrderDetailActivity.start(mContext,info.serviceOrderId.intValue()));
            aq.id(R.id.tv_relation_service).text(info.serviceOrderNo);
        }
        if (StringUtils.isNotEmpty(info.orderCycle)){
            aq.id(R.id.la_enable_validity_line).visibility(View.VISIBLE);
            aq.id(R.id.la_enable_validity).visibility(View.VISIBLE);
            aq.id(R.id.tv_enable_validity).text(info.orderCycle);
        }
        aq.id(R.id.tv_order_date).text(StringUtils.formatDate1(info.orderTime));
        // The item list is built only for a non-empty orderDetails, so a missing or empty list
        // leaves the ListView without an adapter.
        if (info.orderDetails != null && !info.orderDetails.isEmpty()){
            BaseListAdapter adapter = new BaseListAdapter<EnableOrderInfo>(mContext, info.orderDetails, R.layout.item_enable_detail) {
                @Override
                public void getView(BaseViewHolder holder, int position, List<EnableOrderInfo> data, EnableOrderInfo bean) {
                    holder.setText(R.id.tv_name, bean.serviceItemName);
                    holder.setText(R.id.tv_price, StringUtils.divideDecimalStrings(bean.chargeAmount));
                    // Visibility is set in both branches, so each bound row gets an explicit state
                    // whatever its view showed before.
                    if (StringUtils.isEmpty(bean.chargeCycle)){
                        holder.isVisible(R.id.la_yx_date, false);
                    }else{
                        holder.isVisible(R.id.la_yx_date, true);
                        holder.setText(R.id.tv_yx_date, bean.chargeCycle);
                    }
                }
            };
            ListView listView = aq.id(R.id.list).adapter(adapter).getListView();
            // Runs after the adapter is attached, so the base-class helper works on a list that
            // already holds its rows.
            setListViewHeightBasedOnChildren(listView);
        }
    }
}
