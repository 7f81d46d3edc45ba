/*
 * Shows the bank details for paying an order or a bill offline. init reads "tag" and "price" from
 * the intent, shows the price, then calls getData, which uses the order endpoint when tag is 1 and
 * the bill endpoint otherwise. The fetched SettlementBankInfo is kept in info and drawn by
 * buildView; a result for request 100 can replace it later, and the copy button puts its payment
 * remark on the clipboard. showTip opens a confirmation dialog whose confirm button calls delete,
 * which posts to the same endpoint choice and redraws from the reply.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.SettlementBankInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单结算
 */
public class OrderSettlementActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 1 selects the order payment endpoint; any other value selects the bill one.
     */
    private int tag;
    /**
     * Null until a request or an activity result fills it. buildView reads its fields directly, so
     * it must be set before that call.
     */
    private SettlementBankInfo info;


    @Override
    public void init() {

        this.setContentView(R.layout.activity_order_settlement);
        tag = (int) getIntentFrom("tag");
        this.setTitleValue("订单结算");

        aq.id(R.id.btn_copy).clicked(this);

        String price = (String) getIntentFrom("price");
        // Joining with "" turns a missing price into the text "null" instead of failing.
        aq.id(R.id.tv_settlement_price).text("" + price);

        getData();


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_copy) {
            // Copying does nothing, and shows no message, until info has loaded with a non-empty
            // remark.
            if (info != null && StringUtils.isNotEmpty(info.paymentRemarks)) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", info.paymentRemarks);
                cmb.setPrimaryClip(mClipData);
                showMsg("复制成功");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 must return a SettlementBankInfo under the "info" extra.
        if (resultCode == RESULT_OK) {
            // Only request code 100 is handled; other codes are ignored even with RESULT_OK.
            switch (requestCode) {
                case 100:
                    info = (SettlementBankInfo) data.getSerializableExtra("info");
                    buildView();
                    break;
            }
        }
    }

    /**
     * 创建视图
     */
    private void buildView() {
        aq.id(R.id.tv_settlement_account).text(info.accountName);
        aq.id(R.id.tv_settlement_number).text(info.accountNumber);
        aq.id(R.id.tv_settlement_bank).text(info.depositBank);
        aq.id(R.id.tv_settlement_remark).text(info.paymentRemarks);
    }


    private void getData() {
        this.showProgressDialog();
        // The request carries no parameters, so the chosen endpoint alone decides which details
        // come back.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(SettlementBankInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // Only the result code is checked here, not the succeed flag.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (SettlementBankInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        // For example, tag 1 requests Api.order_offline_payment and tag 2 requests
        // Api.bill_offline_payment.
        HttpHelper.getInstance().httpRequest(aq, tag == 1 ? Api.order_offline_payment : Api.bill_offline_payment, map, callback);
    }


    public void showTip() {


        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        //加载对话框布局
        Dialog d = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        // Width is 70% of the window: a 1080-pixel-wide window gives 1080 * 7 / 10 = 756.
        // Multiplying before dividing keeps integer division from losing the fraction early.
        lp.width = DensityUtil.getWindowWidth(OrderSettlementActivity.this) * 7 / 10;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setAttributes(lp);
        // A transparent window background lets the inflated tip layout supply its own look.
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tip = view.findViewById(R.id.tv_msg);
        TextView tv_commit = view.findViewById(R.id.btn_commit);
        TextView tv_cancel = view.findViewById(R.id.btn_cancel);

        tip.setText("您确定要删除发票信息吗？此操作不可逆转");


        tv_commit.setOnClickListener(v ->
        {
            // The dialog closes first, then delete shows its own progress dialog and sends the
            // request.
            d.dismiss();
            delete();
        });

        tv_cancel.setOnClickListener(v -> d.dismiss());

    }


    private void delete() {

        this.showProgressDialog();
        HashMap<String, Object> map = new HashMap<String, Object>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(SettlementBankInfo.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (SettlementBankInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        // The reply is parsed as SettlementBankInfo and, on success, replaces info and redraws the
        // fields.
        HttpHelper.getInstance().httpRequest(aq, tag == 1 ? Api.order_offline_payment : Api.bill_offline_payment, map, callback);
    }
}
