/*
 * Form for adding or editing the payout bank account that returns the saved account to the caller.
 * init reads the passed AccountInfo, or creates one with bankAccountId 0 when none is given; id 0
 * selects the add title and leaves the fields empty, while a positive id prefills them. The commit
 * button copies the three fields into info, checks that each is non-empty, then posts them. On
 * success it stores the id returned by the server and hands info back with RESULT_OK before
 * finishing.
 */
package com.ralvador.app.pairing.activity;

import android.content.Intent;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.base.BaseActivity;
import com.ralvador.app.pairing.bean.AccountInfo;
import com.ralvador.app.pairing.constants.ResultCode;
import com.ralvador.app.pairing.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.httphelper.HttpHelper;
import com.ralvador.app.pairing.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收款账户
 */
public class AccountUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The account being edited. Its bankAccountId selects add (0) or edit (positive), is sent to
     * the server and is replaced by the id the server returns.
     */
    private AccountInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_account_update);
        info = (AccountInfo) getIntentFrom("info");
        if (info == null) {
            info = new AccountInfo();
            info.bankAccountId = 0;
        }

        setTitleValue(info.bankAccountId == 0 ? "添加收款账户" : "编辑收款账户");
        aq.id(R.id.btn_commit).clicked(this);
        if (info.bankAccountId > 0) {
            aq.id(R.id.tv_account_name).text(info.accountName);
            aq.id(R.id.tv_account_bank).text(info.depositBank);
            aq.id(R.id.tv_account_num).text(info.accountNumber);

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            // Fields are copied into info before validation, so info holds the typed text even
            // when a check fails.
            info.accountName = aq.id(R.id.tv_account_name).getText().toString();
            info.depositBank = aq.id(R.id.tv_account_bank).getText().toString();
            info.accountNumber = aq.id(R.id.tv_account_num).getText().toString();
            // Checks run in the order name, bank, number; only the first empty one is reported,
            // and nothing is sent.
            if (StringUtils.isEmpty(info.accountName)) {
                showMsg("收款账户不能为空");
                return;
            }
            if (StringUtils.isEmpty(info.depositBank)) {
                showMsg("开户银行不能为空");
                return;
            }
            if (StringUtils.isEmpty(info.accountNumber)) {
                showMsg("银行账号不能为空");
                return;
            }
            commit();

        }
    }


    private void commit() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        // bankAccountId 0 requests a new account and a positive id updates that one. The text
        // values are trimmed only in the request; info keeps them as typed.
        params.put("bankAccountId", info.bankAccountId);
        params.put("accountName", info.accountName.trim());
        params.put("accountNumber", info.accountNumber.trim());
        params.put("depositBank", info.depositBank.trim());
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dismissProgressDialog();
                if (json == null) {
                    showMsg(getString(R.string.msg_http));
                } else {
                    // The response data is parsed as an Integer, the id of the saved account.
                    BaseJSonResult result = ECJSon2BeanUtils.toJsonBaseJSonResult(Integer.class,
                            StringUtils.toString(json));
                    // A body that cannot be parsed is reported with the same generic message as a
                    // missing response.
                    if (result == null) {
                        showMsg(getString(R.string.msg_http));
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(result.getResult())) {
                        Integer id = (Integer) result.getData();
                        // Storing the returned id means an add sent with id 0 comes back carrying
                        // the server's id, so a later edit from AccountActivity opens in edit
                        // mode.
                        info.setBankAccountId(id);
                        showMsg("操作成功");
                        // Reusing the launching intent as the result puts info under the "info"
                        // key, which AccountActivity reads for request 100.
                        Intent intent = getIntent();
                        intent.putExtra("info", info);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showMsg(result.getInfo());
                    }
                }
            }

        };
        HttpHelper.getInstance().httpRequest(aq, "https://api.example/pairing/account/account-save-or-update", params, ajaxCallback);
    }
}
