/*
 * Lets the user abandon an order with an optional reason. The confirm button calls buildRefuse,
 * which sends the order id and a fixed status of 2 through HttpHelper. Its callback closes the
 * progress dialog, then does one of three things: shows the sign-in dialog for status code 108003,
 * opens OrderConfirmResultActivity and finishes on success, or shows the server's message.
 */
package com.ralvador.app.pairing.old.activity;

import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单放弃
 */
public class OrderCancelActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Read from the launching intent in init and sent unchanged with the request.
     */
    private Integer orderId;

    @Override
    public void init() {
        setContentView(R.layout.activity_check);
        setTitleValue("放弃订单");
        // The extra is cast to Integer, so the caller must put the id as an Integer.
        orderId = (Integer) getIntentFrom("orderId");
        // The text field of the shared check layout holds the reason; only its hint is changed
        // here.
        aq.id(R.id.tv_qy_range).getEditText().setHint("请输入放弃订单原因...");
        aq.id(R.id.btn_no).text("我再想想").clicked(this);
        aq.id(R.id.btn_yes).text("确认放弃").clicked(this);

    }

    @Override
    public void onClick(View v) {
        // "Think again" closes the screen without sending anything.
        if(v.getId() == R.id.btn_no){
            finish();
        }else if(v.getId() == R.id.btn_yes){
            buildRefuse();
        }
    }


    private void buildRefuse() {
        String content = aq.id(R.id.tv_qy_range).getText().toString();
        showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("status", 2);
        // An empty reason is left out, so the server then receives only orderId and status.
        if (StringUtils.isNotEmpty(content)) {
            params.put("content", content);
        }
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                // Dismissed before any branch, so the dialog also closes on the early return
                // below.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils
                            .toJsonBaseJSonResult(Void.class,
                                    StringUtils.toString(json));
                    // A body that cannot be parsed ends here with no message to the user.
                    if (result == null) {
                        return;
                    }
                    if (result.getStatusCode() == 108003) {// 作业师傅签到
                        DisplayUtil.showSignOk(OrderCancelActivity.this);

                    } else if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        // The 1 is passed as IntentManager's extra argument; finish follows so
                        // Back does not return to this screen.
                        IntentManager.getInstance().setIntentTo(mContext, OrderConfirmResultActivity.class,1);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null json means no usable response arrived, so the generic network message
                    // is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.modify_order_status,
                params, callback);

    }
}
