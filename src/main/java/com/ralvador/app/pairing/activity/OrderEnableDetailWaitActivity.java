/*
 * Shows the detail of one enablement order that is still pending payment, and lets the user go on
 * to settle it. init fixes the status label as pending, wires the settlement button and then
 * requests the detail by order number. A successful response is stored in info and rendered by
 * buildView. The settlement button reads the same info, so it does nothing until that response has
 * arrived.
 */
package com.ralvador.app.pairing.activity;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.base.BaseListAdapter;
import com.ralvador.app.pairing.base.BaseViewHolder;
import com.ralvador.app.pairing.bean.EnableInfo;
import com.ralvador.app.pairing.bean.EnableOrderInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 待付款赋能订单详情
 *
 */
public class OrderEnableDetailWaitActivity extends BaseActivity {

    /**
     * listInfo is the order passed in from the list and supplies the order number; info is the
     * loaded detail, null until the request succeeds, and is shared by buildView and the
     * settlement button.
     */
    private EnableInfo listInfo,info;

    @Override
    public void init() {
        setImgTransparent(this);
        setContentView(R.layout.activity_enable_detail_wail);
        listInfo= (EnableInfo) getIntentFrom("info");
        setTitleValue("");
        // The label is fixed as pending because the list screen sends only status 1 orders here.
        aq.id(R.id.tv_admit_stat).text("待付款").textColorId(R.color.red);

        // The handler is registered before the data loads, so a tap that comes before a successful
        // response hits the null check and is ignored.
        aq.id(R.id.btn_settlement).clicked(v -> {
            if (info == null) return;
            Bundle bundle=new Bundle();
            // The settlement price is the amount still owed; for example, orderAmount 500 and
            // paymentAmount 200 send the formatted form of 300. Tag 1 marks an enablement order,
            // while the platform wait screen sends 2.
            bundle.putString("price",StringUtils.divideDecimalStrings(info.orderAmount-info.paymentAmount));
            bundle.putInt("tag",1);
            //跳转至结算中心
            IntentManager.getInstance().setIntentTo(mContext, OrderSettlementActivity.class,bundle);
        });

        getData();
    }
    private void getData(){
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderNo",listInfo.orderNo);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The dialog closes first on every outcome; a null parse result returns silently,
                // and the button stays inert because info remains null.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(EnableInfo.class,
                            StringUtils.toString(object));
                    if (baseResult == null) return;
                    // info is assigned only here, when both the code and the flag report success;
                    // a failure shows the server message and leaves info as it was.
                    if (ResultCode.SUCCESS.equals(baseResult.getResult())&&baseResult.getSucceed()) {
                        info= (EnableInfo) baseResult.getData();
                        buildView();
                    } else
                        showMsg(baseResult.getInfo());
                } else
                    showMsg(getString(R.string.msg_http));
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/empower/order/detail/get",params,callback);
    }

    private void buildView(){
        aq.id(R.id.tv_enable_order_price).text(StringUtils.divideDecimalStrings(info.orderAmount));
        aq.id(R.id.tv_enable_payment_price).text(StringUtils.divideDecimalStrings(info.orderAmount-info.paymentAmount));
        aq.id(R.id.tv_enable_type).text(info.chargeItemTypeName);
        aq.id(R.id.tv_enable_project).text(info.chargeItemName);
        // The service link row, its divider and its click target appear only when a service order
        // number is present; the click opens that order by its id.
        if(StringUtils.isNotEmpty(info.serviceOrderNo)){
            aq.id(R.id.la_relation_service_line).visibility(View.VISIBLE);
            aq.id(R.id.la_relation_service).visibility(View.VISIBLE).clicked(v -> {
                IntentManager.getInstance().setIntentTo(mContext, OrderDetailActivity.class, info.serviceOrderId );
            });
            aq.id(R.id.tv_relation_service).text(info.serviceOrderNo);
        }
        // The validity row is revealed only for a non-empty cycle.
        if(StringUtils.isNotEmpty(info.orderCycle)){
            aq.id(R.id.la_enable_validity_line).visibility(View.VISIBLE);
            aq.id(R.id.la_enable_validity).visibility(View.VISIBLE);
            aq.id(R.id.tv_enable_validity).text(info.orderCycle);
        }

        aq.id(R.id.tv_order_date).text(StringUtils.formatDate1(info.orderTime));
        // The item list is built only when details exist; each row hides or shows its validity
        // block according to whether chargeCycle is empty.
        if(info.orderDetails!=null&&!info.orderDetails.isEmpty()){
            BaseListAdapter adapter=new BaseListAdapter<EnableOrderInfo>(mContext,info.orderDetails,R.layout.item_enable_detail){

                @Override
                public void getView(BaseViewHolder holder, int position, List<EnableOrderInfo> list, EnableOrderInfo itemInfo) {
                    holder.setText(R.id.tv_name,itemInfo.serviceItemName);
                    holder.setText(R.id.tv_price, StringUtils.divideDecimalStrings(itemInfo.chargeAmount));
                    if(StringUtils.isEmpty(itemInfo.chargeCycle)){
                        holder.isVisible(R.id.la_yx_date,false);
                    }else{
                        holder.isVisible(R.id.la_yx_date,true);
                        holder.setText(R.id.tv_yx_date,itemInfo.chargeCycle);
                    }
                }
            };
            // The list is sized from its rows once the adapter is attached.
            setListViewHeightBasedOnChildren(aq.id(R.id.list).adapter(adapter).getListView());
        }
    }
}
