/*
 * A form for adding or editing a receivable bank account. init takes an AccountInfo from the
 * "info" intent extra, or creates one with bankAccountId 0 to mean a new account; that id chooses
 * the title and whether the fields are pre-filled. On commit, onClick copies the three text fields
 * into info and checks that each is non-empty. commit then posts them to Api.account_save, stores
 * the id the server returns, hands info back in the result with RESULT_OK and finishes.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Intent;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.BaseActivity;
import com.ralvador.app.pairing.old.bean.AccountInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountUpdateActivity extends BaseActivity implements View.OnClickListener{

                private AccountInfo info;
    @Override
    public void init() {
    setContentView(R.layout.activity_account_update);


            // getIntentFrom comes from BaseActivity. A missing extra gives null, which starts a
            // new account.
            info = (AccountInfo)getIntentFrom("info");
                    if(info == null){
                            info = new AccountInfo();
                                    info.bankAccountId = 0;
                        }


                // An id of 0 gives the "add" title and any other id gives the "edit" title.
                // Pre-filling below needs an id greater than 0, so a negative id gets the edit
                // title with empty fields.
                setTitleValue(info.bankAccountId == 0 ? "添加收款账户" : "编辑收款账户" );
                aq.id(R.id.btn_commit).clicked(this);

                        if(info.bankAccountId > 0){
                        aq.id(R.id.tv_account_name).text(info.accountName);
                                aq.id(R.id.tv_account_bank).text(info.depositBank);
                                aq.id(R.id.tv_account_num).text(info.accountNumber);
                    }
}


            public void onClick(View v) {
                        if(v.getId() == R.id.btn_commit){
                                // The field text is copied into info before it is checked, so info
                                // keeps the raw input even when a check fails.
                                info.accountName = aq.id(R.id.tv_account_name).getText().toString();
                                        info.depositBank = aq.id(R.id.tv_account_bank).getText().toString();
                                        info.accountNumber = aq.id(R.id.tv_account_num).getText().toString();


                                        // The checks run in order (name, then bank, then number),
                                        // and only the first empty field is reported.
                                        if(StringUtils.isEmpty(info.accountName)){
                                        showMsg("收款账户不能为空");
                                                return;
                                    }

                                if(StringUtils.isEmpty(info.depositBank)){
                                        showMsg("开户银行不能为空");
                                                return;
                                    }

                                if(StringUtils.isEmpty(info.accountNumber)){
                                        showMsg("银行账号不能为空");
                                                return;
                                    }

                                        commit();

                    }
            }


            private void commit(){

                showProgressDialog();

                        Map<String,Object> map = new HashMap<String,Object>();

                                // An id of 0 tells the server to create a new account; a positive
                                // id targets an existing one. The values are trimmed only in the
                                // request, so info itself still holds the untrimmed text.
                                map.put("bankAccountId", info.bankAccountId);
                                        map.put("accountName", info.accountName.trim());
                                        map.put("accountNumber", info.accountNumber.trim());
                                        map.put("depositBank", info.depositBank.trim());
                                        // The account type is always sent as 1.
                                        map.put("accountType", 1);

                                        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>(){
                                        public void callback(String url, JSONObject json, AjaxStatus status) {
                                                dismissProgressDialog();

                                                        if(json != null){
                                                        // Integer.class is passed so that getData returns
                                                        // the saved account's id.
                                                        BaseJSonResult rs = ECJSon2BeanUtils.toJsonBaseJSonResult(Integer.class, StringUtils.toString(json));

                                                                // Unlike AccountActivity, a parse failure here shows
                                                                // the network message instead of returning silently.
                                                                if(rs == null){
                                                                    showMsg(getString(R.string.msg_http));
                                                                    return;
                                                        }

                                             if(ResultCode.SUCCESS.equals(rs.getResult())){

                                                                Integer id = (Integer)rs.getData();
                                                                        // Stores the id the server assigned. For example, if
                                                                        // a new account comes back as 12, info now carries
                                                                        // 12, so the caller receives an existing account.
                                                                        info.setBankAccountId(id);


                                                                        showMsg("操作成功");

                                                        // The launching intent is reused as the result, so
                                                        // its original extras come back with it and "info"
                                                        // is replaced by the updated account.
                                                        Intent it = getIntent();
                                                                        it.putExtra("info", info);
                                                                        setResult(RESULT_OK, it);

                                                                        finish();

                                }else{
                                                                showMsg(rs.getInfo());
                                }

                            }else{
                                    showMsg(getString(R.string.msg_http));
                            }

                    }

            };
                    HttpHelper.getInstance().httpRequest(aq, Api.account_save,map,callback);
    }


}
