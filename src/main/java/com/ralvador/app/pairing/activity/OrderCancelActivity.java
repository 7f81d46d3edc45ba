/*
 * Lets the user give up an order with an optional reason. "我再想想" closes the page. "确认放弃" posts the
 * order id from the "orderId" extra, status 2 and the reason to the order-status endpoint. On
 * success it opens OrderConfirmResultActivity with 1, asks AppManager to finish
 * OrderDetailActivity, and closes itself; on a server error it shows the server's message and
 * stays open.
 */
package com.ralvador.app.pairing.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.AppManager;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderCancelActivity extends BaseActivity implements View.OnClickListener {

    private Integer orderId;

    @Override
    public void init() {
        setContentView(R.layout.activity_check);
        this.setTitleValue("放弃订单");
        this.orderId = this.getIntentFrom("orderId");
        // The text field of the shared check layout holds the reason; only its hint changes here.
        this.aq.id(R.id.tv_qy_range).getEditText().setHint("请输入放弃订单原因...");
        this.aq.id(R.id.btn_no).text("我再想想").clicked(this);
        this.aq.id(R.id.btn_yes).text("确认放弃").clicked(this);
    }

    /**
     * 统一点击事件处理。
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_no) {
            this.finish();
        } else if (v.getId() == R.id.btn_yes) {
            this.buildRefuse();
        }
    }

    private void buildRefuse() {
        String content = this.aq.id(R.id.tv_qy_range).getText().toString();
        this.showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", this.orderId);
        params.put("status", 2);
        // An empty reason is left out of the request rather than sent as an empty string.
        if (StringUtils.isNotEmpty(content)) {
            params.put("content", content);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jresult, AjaxStatus status) {
                // Dismissing first closes the dialog on every outcome, including the early return
                // below.
                OrderCancelActivity.this.dismissProgressDialog();
                if (null != jresult) {
                    //Need to check result in JSON.
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jresult));
                    if (null == result) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        IntentManager.getInstance().setIntentTo(OrderCancelActivity.this.mContext, OrderConfirmResultActivity.class, 1);
                        // OrderDetailActivity is finished as well as this page, so neither is left
                        // open after a successful cancel.
                        AppManager.getInstance().finishActivity(OrderDetailActivity.class);
                        OrderCancelActivity.this.finish();
                    } else {
                        OrderCancelActivity.this.showMsg(result.getInfo());
                    }
                } else {
                    // A null body shows the generic network message and keeps the page open, so
                    // the user can try again.
                    OrderCancelActivity.this.showMsg(OrderCancelActivity.this.getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(this.aq, "https://pairing-api.example/pairing/service/order/modify-order-status", params, cb);
    }
}
