/*
 * Records the acceptance verdict for one order item: btn_no sends acceptStatus 2 and btn_yes sends
 * 1, with the optional text, to the accept-result endpoint. The ids come from the "orderId",
 * "orderDetailItemId", "id" and "index" extras; the first two go to the server and the last two
 * are only handed back. On success the page returns RESULT_OK with a bundle under "b" holding id,
 * index and the chosen status, so the caller can update the matching row. Otherwise it shows a
 * message and stays open. The right title button opens the review history for the same order item.
 */
package com.ralvador.app.pairing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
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
 * 验收结果activity
 */
public class OrderCheckActivity extends BaseActivity implements View.OnClickListener{
    private Integer orderId;
    private Integer orderDetailItemId;
    /**
     * Identifies the caller's record; it is only echoed back in the result bundle.
     */
    private Integer id;
    /**
     * The caller's list position, returned unchanged so the caller knows which row changed.
     */
    private Integer index;

    @Override
    public void init() {
        setContentView(R.layout.activity_check);
        this.setTitleValue("验收结果");
        this.setRightText("审核记录");
        this.orderId = this.getIntentFrom("orderId");
        this.orderDetailItemId = this.getIntentFrom("orderDetailItemId");
        this.id = this.getIntentFrom("id");
        this.index = getIntentFrom("index");
        this.aq.id(R.id.btn_no).clicked(this);
        this.aq.id(R.id.btn_yes).clicked(this);
    }

    /**
     * 右侧按钮，打开审核记录。
     * @param v
     */
    @Override
    public void onAction(View v) {
        super.onAction(v);
        // Only the right image button is handled here; other actions are left to the base class
        // call above.
        if(v.getId() == R.id.content_right_img){
            Bundle bd = new Bundle();
            // putInt unboxes the Integer fields, so orderId and orderDetailItemId must be present
            // in the incoming intent.
            bd.putInt("orderId",this.orderId);
            bd.putInt("orderDetailItemId",this.orderDetailItemId);
            IntentManager.getInstance().setIntentTo(this.mContext, OrderCheckRecordActivity.class,bd);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_no){
            // Refusing sends 2 and accepting sends 1; the same value goes back to the caller on
            // success.
            this.buildRefuse(2);
        }
        else if(view.getId() == R.id.btn_yes ){
            this.buildRefuse(1);
        }
    }

    private void buildRefuse(int acceptStatus) {
        String content = this.aq.id(R.id.tv_qy_range).getText().toString();
        this.showProgressDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("orderId",this.orderId);
        params.put("orderDetailItemId",this.orderDetailItemId);
        params.put("acceptStatus",acceptStatus);
        // Blank content is omitted from the request.
        if (StringUtils.isNotEmpty(content)) {
            params.put("content",content);
        }
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jresult, AjaxStatus status) {
                OrderCheckActivity.this.dismissProgressDialog();
                if (null != jresult) {
                    //Need to check result in JSON.
                    BaseJSonResult<Void> result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(jresult));
                    if (null == result) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        //把验收结果返回给上一页。
                        Intent i = OrderCheckActivity.this.getIntent();
                        // The incoming intent is reused as the result, so its original extras go
                        // back along with "b".
                        Bundle bd = new Bundle();
                        // id and index are unboxed by putInt, so they must have been passed in the
                        // intent.
                        bd.putInt("id",OrderCheckActivity.this.id);
                        bd.putInt("index",OrderCheckActivity.this.index);
                        bd.putInt("acceptStatus",acceptStatus);
                        i.putExtra("b",bd);
                        OrderCheckActivity.this.setResult(Activity.RESULT_OK,i);
                        OrderCheckActivity.this.finish();
                    } else {
                        OrderCheckActivity.this.showMsg(result.getInfo());
                    }
                } else {
                    // A null body shows the generic network message and returns no result.
                    OrderCheckActivity.this.showMsg(OrderCheckActivity.this.getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(this.aq, "https://pairing-api.example/pairing/service/order/accept-service-result", params, cb);
    }
}
