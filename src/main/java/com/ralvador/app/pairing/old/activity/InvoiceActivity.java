/*
 * Shows the user's saved invoice settings and lets them add, edit or delete them. init loads the
 * record through getData, and buildView switches between an empty-state layout and a detail layout
 * depending on whether info holds a record with a nonzero id. Adding and editing both open
 * InvoiceUpdateActivity with request code 100, and the record sent back replaces info in
 * onActivityResult. Deleting passes through a confirmation dialog in showTip before delete calls
 * the server and clears info. Every change path first turns away sub-users whose type is 2.
 */
package com.ralvador.app.pairing.old.activity;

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
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.InvoiceInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The record on screen. It is null before loading finishes, after a delete, or when the server
     * returns none, and buildView treats null the same as an id of 0.
     */
    private InvoiceInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_invoice);
        setTitleValue("发票设置");
        aq.id(R.id.btn_commit).clicked(this);
        aq.id(R.id.btn_delete).clicked(this);
        aq.id(R.id.btn_update).clicked(this);
        getData();
    }


    @Override
    public void onClick(View v) {
        // Sub-users of type 2 get a no-permission toast before the button id is checked, so none
        // of the three actions run for them.
        if (MyApplication.getInstance().getUserInfo().subUserType == 2) {
            ToastUtils.show("抱歉，您尚无修改权限");
            return;
        }
        if (v.getId() == R.id.btn_commit) {
            if (info == null) {
                info = new InvoiceInfo();
            }
            // Zeroing the id marks the record passed on as a new one. An existing record is reused
            // so that its fields can prefill the form.
            info.invoiceId = 0;
            IntentManager.getInstance().setIntentTo(mContext, InvoiceUpdateActivity.class, info, 100);
        } else if (v.getId() == R.id.btn_delete) {
            showTip();
        } else if (v.getId() == R.id.btn_update) {
            IntentManager.getInstance().setIntentTo(mContext, InvoiceUpdateActivity.class, info, 100);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 100, the code both the add and edit paths pass,
        // replaces info with the record sent back under "info". A cancel leaves the screen
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 100) {
            info = (InvoiceInfo) data.getSerializableExtra("info");
            buildView();
        }
    }

    private void buildView() {
        // The null check on invoiceId comes before the comparison with 0, so the boxed id is never
        // unboxed while null. Any of the three cases counts as having no invoice.
        if (info == null || info.invoiceId == null || info.invoiceId == 0) {
            aq.id(R.id.la_account_not).visibility(View.VISIBLE);
            aq.id(R.id.la_account_manager).visibility(View.GONE);
        } else {
            aq.id(R.id.la_account_not).visibility(View.GONE);
            aq.id(R.id.la_account_manager).visibility(View.VISIBLE);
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

    /**
     * Requests the saved invoice with an empty parameter map. A null JSON body shows the generic
     * network message, an unparsable body is dropped silently, and a non-success result code shows
     * the server's own message.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(InvoiceInfo.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        info = (InvoiceInfo) baseJSonResult.getData();
                        buildView();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.requirement_invoice, map, ajaxCallback);
    }

    public void showTip() {
        // showTip is public, so the permission check is repeated here rather than relying on the
        // one in onClick.
        if (MyApplication.getInstance().getUserInfo().subUserType == 2) {
            ToastUtils.show("抱歉，您尚无修改权限");
            return;
        }


        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);//给布局的xml文件实例化为一个View类
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        //设置对话框宽度
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Multiplying before dividing keeps the integer math useful: a 1080-pixel window gives
        // 1080 * 7 / 10 = 756, whereas 7 / 10 alone would be 0.
        attributes.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        // A transparent window background leaves only the inflated tip layout's own look visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);//实例化布局内控件
        TextView btn_commit = (TextView) v.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) v.findViewById(R.id.btn_cancel);


        tv_msg.setText("您确定要删除发票信息吗？此操作不可逆转");

        btn_commit.setOnClickListener(view -> {
            dialog.dismiss();
            delete();
        });

        btn_cancel.setOnClickListener(view -> dialog.dismiss());

    }

    /**
     * Sends the delete request with no parameters. On success info is cleared and buildView falls
     * back to the empty-state layout; on failure info and the view stay as they were.
     */
    private void delete() {
        if (MyApplication.getInstance().getUserInfo().subUserType == 2) {
            ToastUtils.show("抱歉，您尚无修改权限");
            return;
        }
        showProgressDialog();
        Map<String, Object> map = new HashMap<>();

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json != null) {
                    BaseJSonResult baseJSonResult = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));
                    if (baseJSonResult == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(baseJSonResult.getResult())) {
                        showMsg("删除成功");
                        info = null;
                        buildView();
                    } else {
                        showMsg(baseJSonResult.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.invoice_delete, map, ajaxCallback);
    }

}
