/*
 * Shows the user's payout bank account and lets them add, edit or delete it. On start it fetches
 * the account from the server, and buildView switches between an empty-state layout and an account
 * layout depending on whether info is null. Adding and editing both open AccountUpdateActivity
 * with request code 100, and the account it returns replaces info. Deleting goes through a
 * confirmation dialog and then a server call that clears info. Editing is diverted to a
 * re-certification dialog when the app-wide flexWorkStatus is 1 or 2.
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
import com.ralvador.app.pairing.base.MyApplication;
import com.ralvador.app.pairing.bean.AccountInfo;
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
 * 账户管理
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The account currently shown; null means none exists, which buildView renders as the empty
     * layout. It is set by getData, by onActivityResult and by the add button, and cleared by
     * delete.
     */
    private AccountInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_account);
        setTitleValue("账户管理");
        aq.id(R.id.btn_commit).clicked(this);
        aq.id(R.id.btn_delete).clicked(this);
        aq.id(R.id.btn_update).clicked(this);
        // Loads the account asynchronously; the two containers keep their layout-defined
        // visibility until the callback calls buildView.
        getData();


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            // A fresh account with bankAccountId 0 makes AccountUpdateActivity open in add mode
            // with empty fields; request code 100 routes its result back to onActivityResult.
            info = new AccountInfo();
            info.bankAccountId = 0;
            IntentManager.getInstance().setIntentTo(mContext, AccountUpdateActivity.class, info, 100);

        } else if (v.getId() == R.id.btn_delete) {
            showTip();

        } else if (v.getId() == R.id.btn_update) {
            // While flexWorkStatus is 1 or 2 the edit screen is not opened and showTip1 offers
            // re-certification instead; otherwise the current info is passed, and the edit screen
            // prefills its fields when the id is positive.
            if (MyApplication.getInstance().flexWorkStatus == 1 || MyApplication.getInstance().flexWorkStatus == 2) {
                showTip1();
            } else {
                IntentManager.getInstance().setIntentTo(mContext, AccountUpdateActivity.class, info, 100);
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful save from AccountUpdateActivity (request 100)
        // replaces the shown account with the one it returns.
        if (resultCode == RESULT_OK && requestCode == 100) {
            info = (AccountInfo) data.getSerializableExtra("info");
            buildView();
        }
    }

    private void buildView() {
        // Exactly one of the two containers is visible: the empty-state one when info is null,
        // otherwise the account one, filled from info's name, bank and number.
        if (info == null) {
            aq.id(R.id.la_account_not).visibility(View.VISIBLE);
            aq.id(R.id.la_account_manager).visibility(View.GONE);
        } else {
            aq.id(R.id.la_account_not).visibility(View.GONE);
            aq.id(R.id.la_account_manager).visibility(View.VISIBLE);
            aq.id(R.id.tv_account_name).text(info.accountName);
            aq.id(R.id.tv_account_bank).text(info.depositBank);
            aq.id(R.id.tv_account_num).text(info.accountNumber);

        }
    }

    /**
     * 获取收款账户信息
     */
    private void getData() {
        // The callback dismisses the dialog before anything else, so it closes on every outcome,
        // including a null response.
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                // A null json means no usable response arrived, so a generic network message is
                // shown.
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                } else {
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(AccountInfo.class,
                            StringUtils.toString(json));
                    // A body that cannot be parsed leaves the view unchanged and shows no message.
                    if (result == null) {
                        return;
                    }
                    // The data can be cast to AccountInfo because that class was passed to the
                    // parser; any other result code shows the server's info text.
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        info = (AccountInfo) result.getData();
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                }
            }

        };
        // No parameters are put into params for this fetch.
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/account/info", params, ajaxCallback);
    }


    public void showTip1() {


        // Reuses the shared tip layout, relabelling its confirm button for re-certification. The
        // dialog is 70% of the window width: a 1080 px window gives 1080*7/10 = 756. The
        // multiplication runs first so that integer division does not reduce 7/10 to 0.
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) v.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) v.findViewById(R.id.btn_cancel);
        btn_commit.setText("重新认证");
        tv_msg.setText("您已完成个人服务商认证，\n更改银行卡需要重新认证");
        // Confirming opens the personal service-provider edit screen and finishes this activity,
        // so going back from there does not return to the account page.
        btn_commit.setOnClickListener(view -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ServicePersonalEditActivity.class);
            finish();
        });
        btn_cancel.setOnClickListener(v1 -> {
            dialog.dismiss();
        });


    }

    public void showTip() {

        // Same sizing and styling as showTip1, but the confirm button keeps its layout text and
        // calls delete only after the dialog is dismissed.
        View v = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
        Dialog dialog = DialogUIUtils.showCustomAlert(this, v, Gravity.CENTER).show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
        TextView btn_commit = (TextView) v.findViewById(R.id.btn_commit);
        TextView btn_cancel = (TextView) v.findViewById(R.id.btn_cancel);
        tv_msg.setText("您确定要删除收款账户吗？此操作不可逆转");
        btn_commit.setOnClickListener(view -> {
            dialog.dismiss();
            delete();
        });
        btn_cancel.setOnClickListener(view -> {
            dialog.dismiss();

        });

    }

    /**
     * Deletes the account on the server; no account id is put into params.
     */
    private void delete() {
        showProgressDialog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                } else {
                    // Void.class is passed because only the result code is used; no data is read
                    // from the response.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class,
                            StringUtils.toString(json));
                    if (result == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        showMsg("删除成功");
                        // Clearing info before buildView switches the screen to the empty-state
                        // layout.
                        info = null;
                        buildView();
                    } else {
                        showMsg(result.getInfo());
                    }
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/account/account-delete", params, ajaxCallback);
    }
}
