/*
 * Lets the user request payment of an amount for the shop passed in the "info" extra. init shows
 * the shop's unpaid amount, and getData loads its bank account, showing either the account details
 * or an add-account link. A return with request code 100 and RESULT_OK reloads the account. The
 * release button parses the entered amount, and commit posts it with the shopId and closes the
 * screen on success.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.SettlementBankInfo;
import com.ralvador.app.pairing.old.bean.ShopAmountInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 结算申请
 */
public class SettlementApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shop taken from the launching intent; it must be present, because init reads unpaidAmount
     * and both requests read shopId from it.
     */
    private ShopAmountInfo info;

    @Override
    public void init() {
        setContentView(R.layout.activity_settlement_apply);
        setTitleValue("申请结算付款");
        info = (ShopAmountInfo) getIntentFrom("info");
        aq.id(R.id.btn_release).clicked(this);
        aq.id(R.id.tv_account_add).clicked(this);
        aq.id(R.id.tv_money).text(StringUtils.divisionDecimalTwo(info.unpaidAmount));
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_release) {
            // The amount is read from tv_download's text; any parse failure, such as empty text or
            // letters, lands in the catch and shows the input message without sending anything.
            String amount = aq.id(R.id.tv_download).getText().toString();
            try {
                commit(Double.parseDouble(amount));
            } catch (Exception e) {
                showMsg("请输入正确的付款金额");
            }
        } else if (v.getId() == R.id.tv_account_add) {
            // Opens account entry so the user can add an account when none is on file.
            ReceivableAccountActivity.start(mContext, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                getData();
            }
        }
    }

    /**
     * Posts shopId and the amount as a rounded long: 12.345 becomes 1234.5 and rounds to 1235, and
     * 0.1 gives 10.000000000000002, which rounds to 10. On success it shows a message and finishes
     * the screen.
     */
    private void commit(double money) {
        showProgressDialog();
        Map<String, Object> m = new HashMap<>();
        m.put("shopId", info.shopId);
        // 金额转为以分为单位的long型传给后台
        m.put("applyAmount", Math.round(money * 100));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed first so the dialog closes on every path.
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<Void> bf = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(object));
                    if (bf == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bf.getResult())) {
                        showMsg("申请成功");
                        finish();
                    } else {
                        showMsg(bf.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.settlement_apply, m, cb);
    }

    /**
     * Loads the shop's settlement account. Both an empty data field and an account without an
     * accountName show the add link and hide la_account; otherwise buildView shows the account.
     */
    private void getData() {
        showProgressDialog();
        Map<String, Object> m = new HashMap<>();
        m.put("shopId", info.shopId);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                dismissProgressDialog();
                if (object != null) {
                    BaseJSonResult<SettlementBankInfo> bf = ECJSon2BeanUtils.toJsonBaseJSonResult(SettlementBankInfo.class, StringUtils.toString(object));
                    if (bf == null) {
                        return;
                    }
                    if (ResultCode.SUCCESS.equals(bf.getResult())) {
                        if (bf.getData() == null) {
                            aq.id(R.id.tv_account_add).visibility(View.VISIBLE);
                            aq.id(R.id.la_account).visibility(View.GONE);
                        } else {
                            // This local info shadows the ShopAmountInfo field of the same name;
                            // buildView receives it as bankInfo and still reads the field for
                            // shopName.
                            SettlementBankInfo info = bf.getData();
                            if (info == null || info.accountName == null) {
                                aq.id(R.id.tv_account_add).visibility(View.VISIBLE);
                                aq.id(R.id.la_account).visibility(View.GONE);
                            } else {
                                buildView(info);
                            }
                        }
                    } else {
                        showMsg(bf.getInfo());
                    }
                } else {
                    showMsg(getString(R.string.msg_http));
                }
            }
        };
        HttpHelper.getInstance().httpRequest(aq, Api.get_bank_account, m, cb);
    }

    /**
     * Replaces the add link with the account block, taking the shop name from the intent's shop
     * and the other values from bankInfo.
     */
    private void buildView(SettlementBankInfo bankInfo) {
        aq.id(R.id.tv_account_add).visibility(View.GONE);
        aq.id(R.id.la_account).visibility(View.VISIBLE);
        aq.id(R.id.tv_choose_area).text(info.shopName);
        aq.id(R.id.tv_choose_department).text(bankInfo.accountName);//账户名称
        aq.id(R.id.tv_choose_hospital).text(bankInfo.accountNumber);//账号
        aq.id(R.id.tv4).text(bankInfo.depositBank);//开户行
    }
}
