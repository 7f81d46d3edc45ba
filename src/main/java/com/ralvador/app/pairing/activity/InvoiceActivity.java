/*
 * Shows the user's saved invoice settings and lets them add, edit or delete them. init wires the
 * three buttons and fetches the record. The fetch callback stores it in info, and buildView
 * switches between an empty layout and a filled detail layout. Add and edit both open
 * InvoiceUpdateActivity with request code 100, and onActivityResult reads the record back from the
 * "info" extra and redraws. Delete first asks for confirmation in a custom dialog, then calls the
 * delete endpoint and clears info.
 */
package com.ralvador.app.pairing.activity;

import android.app.Dialog;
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
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.InvoiceInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.DensityUtil;
import com.ralvador.app.pairing.tools.IntentManager;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：发票设置
 */
public class InvoiceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Current invoice record, shared by the fetch callback, onActivityResult and the click
     * handlers. Null, a null invoiceId or an invoiceId of 0 all mean nothing is saved.
     */
    private InvoiceInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_invoice);
        setTitleValue("发票设置");
        aq.id(R.id.btn_commit).clicked(this);
        aq.id(R.id.btn_delete).clicked(this);
        aq.id(R.id.btn_update).clicked(this);
        // Runs after the buttons are wired, so info stays null until the callback returns; a tap
        // before then sees no record.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            if (info == null)
                info = new InvoiceInfo();
            // Reuses the loaded object, so its other fields carry into the add screen. Only the id
            // is set to 0, the value buildView reads as "nothing saved".
            info.invoiceId = 0;
            IntentManager.getInstance().setIntentTo(mContext, InvoiceUpdateActivity.class, info, 100);
        } else if (v.getId() == R.id.btn_delete) {
            showTip();
        } else if (v.getId() == R.id.btn_update) {
            // Passes the current record as it is, with the same request code 100, so
            // onActivityResult handles add and edit results alike.
            IntentManager.getInstance().setIntentTo(mContext, InvoiceUpdateActivity.class, info, 100);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 100 is handled; a cancelled edit leaves info and the view
        // untouched.
        if (resultCode == RESULT_OK && requestCode == 100) {
            info = (InvoiceInfo) data.getSerializableExtra("info");
            buildView();
        }
    }

    private void buildView() {
        // Picks the layout: any of the three empty cases shows la_account_not. For example, after
        // delete sets info to null, only the empty layout is visible.
        if (info == null || info.invoiceId == null || info.invoiceId == 0) {
            aq.id(R.id.la_account_not).visibility(View.VISIBLE);
            aq.id(R.id.la_account_manager).visibility(View.GONE);
        } else {
            aq.id(R.id.la_account_not).visibility(View.GONE);
            aq.id(R.id.la_account_manager).visibility(View.VISIBLE);
            // Each text view is filled straight from the matching record field, with no
            // formatting.
            aq.id(R.id.tv_account_name).text(info.invoiceTitle);
            aq.id(R.id.tv_account_no).text(info.taxNo);
            aq.id(R.id.tv_account_telephone).text(info.telephone);
            aq.id(R.id.tv_account_bank).text(info.depositBank);
            aq.id(R.id.tv_account_num).text(info.accountNumber);
            aq.id(R.id.tv_account_addr).text(info.address);
            aq.id(R.id.tv_account_address).text(info.mailAddress);
            aq.id(R.id.tv_account_contact).text(info.mailContact);
            aq.id(R.id.tv_account_mobile).text(info.mailContactPhone);
        }
    }


    private void getData() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();

        // Runs when the request returns. The progress dialog is dismissed first so it closes on
        // every path, including a missing response.
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Parses the JSON into BaseJSonResult with InvoiceInfo as the data type. A
                    // null parse result returns silently, with no message shown.
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(InvoiceInfo.class, StringUtils.toString(json));
                    if (jsonResult == null)
                        return;
                    // On success the parsed data replaces info and the view is redrawn; otherwise
                    // the server's info text is shown.
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        info = (InvoiceInfo) jsonResult.getData();
                        buildView();
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    // A null JSON body means no usable response, so a generic network message from
                    // resources is shown.
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        // Sent with an empty parameter map.
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/requirement/invoice", params, callback);
    }

    /**
     * Builds the delete confirmation from tip_layout and shows it centred before looking up its
     * views.
     */
    public void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Dialog width is seven tenths of the window width. For example, 1080 * 7 / 10 gives 756
        // px; the height wraps the content.
        layoutParams.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView btnCommit = (TextView) view.findViewById(R.id.btn_commit);
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);

        tvMsg.setText("您确定要删除发票信息吗？此操作不可逆转");
        // The dialog is dismissed before delete() starts, so it is gone by the time the progress
        // dialog appears.
        btnCommit.setOnClickListener(view1 -> {
            dialog.dismiss();
            delete();
        });
        btnCancel.setOnClickListener(view1 -> {
            dialog.dismiss();
        });
    }


    private void delete() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<>();

        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    // Void.class is used because only the result code and message matter for a
                    // delete.
                    BaseJSonResult jsonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (jsonResult == null)
                        return;
                    if (ResultCode.SUCCESS.equals(jsonResult.getResult())) {
                        showMsg("删除成功");
                        // Clearing info and redrawing switches to the empty layout. A later add
                        // then builds a fresh InvoiceInfo, because onClick finds info null.
                        info = null;
                        buildView();
                    } else {
                        showMsg(jsonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.service.example/pairing/requirement/invoice-delete", params, callback);
    }

}
