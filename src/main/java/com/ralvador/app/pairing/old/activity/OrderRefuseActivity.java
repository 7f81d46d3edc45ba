/*
 * Collects a free-text reason for turning down an order and submits it to the order-status
 * endpoint. init reads orderId and bankAccountId from the launching intent, reuses the
 * activity_check layout with relabelled buttons, and keeps a live "n/500" character counter beside
 * the text box. The confirm button calls buildRefuse, which posts status 2 with both ids; on a
 * successful reply it opens OrderResultActivity with status 1 and closes itself, while the cancel
 * button just closes the screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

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

public class OrderRefuseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Boxed so the intent extra can be cast straight to it; it is unboxed again when put into the
     * result bundle.
     */
    private Integer orderId;
    private int bankAccountId;

    @Override
    public void init() {

        this.setContentView(R.layout.activity_check);
        this.setTitleValue("拒绝原因");

        orderId = (Integer) this.getIntentFrom("orderId");
        // Cast to a primitive, so the extra is unboxed here.
        bankAccountId = (int) this.getIntentFrom("bankAccountId");
        EditText editText = aq.id(R.id.tv_qy_range).getEditText();
        editText.setHint("请输入拒绝原因...");
        aq.id(R.id.btn_no).text("我再想想").clicked(this);
        aq.id(R.id.btn_yes).text("确认拒绝").clicked(this);

        aq.id(R.id.tv_qy_max).visibility(View.VISIBLE);
        // Seeds the counter for the empty box, and afterTextChanged rewrites it on each edit:
        // typing 12 characters shows "12/500". The counter only displays the length and nothing
        // here caps it.
        aq.id(R.id.tv_qy_max).text("0/500");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                aq.id(R.id.tv_qy_max).text(editable.length() + "/500");
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_no) {
            finish();
        } else if (view.getId() == R.id.btn_yes) {
            buildRefuse();
        }
    }

    private void buildRefuse() {
        // Read at submit time, so the request carries whatever is in the box at that moment.
        String content = aq.id(R.id.tv_qy_range).getText().toString();
        this.showProgressDialog();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        // This screen sends status 2 to the server, but the bundle for the result screen uses
        // status 1, which OrderResultActivity draws as the refused state.
        map.put("status", 2);
        map.put("bankAccountId", bankAccountId);
        // An empty reason is left out of the map entirely rather than sent as an empty string.
        if (StringUtils.isNotEmpty(content))
            map.put("content", content);

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed first so every branch below, including the early returns, clears the
                // dialog.
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    // Checked before the success test, so this status code goes to
                    // DisplayUtil.showSignOk and skips both the result screen and the error
                    // message.
                    if (result.getStatusCode() == 108003) {
                        DisplayUtil.showSignOk(OrderRefuseActivity.this);
                        return;
                    }
                    // The result code and the succeed flag must both hold before the screen moves
                    // on. Otherwise the server's info text is shown and the user stays here to try
                    // again.
                    if (ResultCode.SUCCESS.equals(result.getResult()) && result.getSucceed()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderId", orderId);
                        bundle.putInt("status", 1);
                        IntentManager.getInstance().setIntentTo(mContext, OrderResultActivity.class, bundle);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                } else {
                    // A null body is reported with the generic HTTP message.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };

        HttpHelper.getInstance().httpRequest(aq, Api.modify_order_status, map, callback);

    }


}
