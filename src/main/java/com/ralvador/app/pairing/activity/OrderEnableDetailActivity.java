/*
 * Shows the detail of one paid or cancelled enablement order. init reads the order chosen on the
 * previous screen and sets the status label from its payment status. getData then posts that
 * order's number to the enablement detail endpoint. When the response parses and carries both a
 * success code and a success flag, the result is stored in info and buildView fills the screen
 * from it.
 */
package com.ralvador.app.pairing.activity;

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
 *   赋能订单详情
 *
 */
public class OrderEnableDetailActivity extends BaseActivity {

    /**
     * listInfo is the order passed in and is used only for its order number and payment status;
     * info holds the server's detail and stays null until a successful response arrives.
     */
    private EnableInfo listInfo,info;

    @Override
    public void init() {
        setContentView(R.layout.activity_enable_detail);
        listInfo= (EnableInfo) getIntentFrom("info");
        setTitleValue("");
        // Status 2 shows as paid, and every other value falls into the cancelled branch; the list
        // screen sends status 1 orders to the wait screen, so this one normally gets 2 or 3.
        if(listInfo.paymentStatus==2){
            aq.id(R.id.tv_admit_stat).text("已付款").textColorId(R.color.green_new);
        }else{
            aq.id(R.id.tv_admit_stat).text("已取消").textColorId(R.color.text_gray9);
        }
        // The request is sent after the layout and status label are set, so the page shows its
        // status while the detail loads; the rest of the view is filled only in the callback.
        getData();
    }
    private void getData(){
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("orderNo",listInfo.orderNo);
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The dialog is closed before any check, so it goes away on every outcome,
                // including a null body or an unparsable result, where the method returns without
                // a message.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult baseResult = ECJSon2BeanUtils.toJsonBaseJSonResult(EnableInfo.class,
                            StringUtils.toString(object));
                    if (baseResult == null) return;
                    // Both the result code and the succeed flag must hold; otherwise the server's
                    // info text is shown, and the screen keeps only its status label.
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
        // This is the amount still owed, not the paid amount: for example, orderAmount 500 and
        // paymentAmount 200 pass 300 to the formatter.
        aq.id(R.id.tv_enable_payment_price).text(StringUtils.divideDecimalStrings(info.orderAmount-info.paymentAmount));
        aq.id(R.id.tv_enable_type).text(info.chargeItemTypeName);
        aq.id(R.id.tv_enable_project).text(info.chargeItemName);
        // The linked service row and its divider are made visible only when a service order number
        // exists; tapping the row opens that service order's detail by its id.
        if(StringUtils.isNotEmpty(info.serviceOrderNo)){
            aq.id(R.id.la_relation_service_line).visibility(View.VISIBLE);
            aq.id(R.id.la_relation_service).visibility(View.VISIBLE).clicked(v -> {
                IntentManager.getInstance().setIntentTo(mContext, OrderDetailActivity.class,info.serviceOrderId);
            });
            aq.id(R.id.tv_relation_service).text(info.serviceOrderNo);
        }
        // The validity row and its divider are shown only when the order has a cycle text.
        if(StringUtils.isNotEmpty(info.orderCycle)){
            aq.id(R.id.la_enable_validity_line).visibility(View.VISIBLE);
            aq.id(R.id.la_enable_validity).visibility(View.VISIBLE);
            aq.id(R.id.tv_enable_validity).text(info.orderCycle);
        }

        aq.id(R.id.tv_order_date).text(StringUtils.formatDate1(info.orderTime));
        // With a null or empty detail list, no adapter is attached.
        if(info.orderDetails!=null&&!info.orderDetails.isEmpty()){
            BaseListAdapter adapter=new BaseListAdapter<EnableOrderInfo>(mContext,info.orderDetails,R.layout.item_enable_detail){

                @Override
                public void getView(BaseViewHolder holder, int position, List<EnableOrderInfo> list, EnableOrderInfo itemInfo) {
                    holder.setText(R.id.tv_name,itemInfo.serviceItemName);
                    holder.setText(R.id.tv_price, StringUtils.divideDecimalStrings(itemInfo.chargeAmount));
                    // Each row sets its validity block explicitly in both branches, hiding it when
                    // chargeCycle is empty and showing it with the text otherwise.
                    if(StringUtils.isEmpty(itemInfo.chargeCycle)){
                        holder.isVisible(R.id.la_yx_date,false);
                    }else{
                        holder.isVisible(R.id.la_yx_date,true);
                        holder.setText(R.id.tv_yx_date,itemInfo.chargeCycle);
                    }
                }
            };
            // The adapter is attached first, and the list's height is then set from its rows.
            setListViewHeightBasedOnChildren(aq.id(R.id.list).adapter(adapter).getListView());
        }
    }
}
