/*
 * Shows the user's receivable bank account and lets them add, update or delete it. init sets the
 * layout, connects three buttons and calls getData, which requests the account and stores the
 * parsed AccountInfo in info. buildView then shows either an empty-state layout or the account
 * details, depending on whether info is null. The info field is the shared state: getData, delete
 * and onActivityResult write it, and buildView reads it. Deleting first asks for confirmation in a
 * custom dialog and then clears info once the server succeeds.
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
import com.ralvador.app.pairing.old.bean.AccountInfo;
import com.ralvador.app.pairing.old.constants.Api;
import com.ralvador.app.pairing.old.constants.ResultCode;
import com.ralvador.app.pairing.old.httphelper.BaseJSonResult;
import com.ralvador.app.pairing.old.httphelper.ECJSon2BeanUtils;
import com.ralvador.app.pairing.old.httphelper.HttpHelper;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.tools.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements  View.OnClickListener{

                private AccountInfo info;
    @Override
    public void init() {
    setContentView(R.layout.activity_account);
            setTitleValue("账户管理");

            aq.id(R.id.btn_commit).clicked(this);
            aq.id(R.id.btn_delete).clicked(this);
            aq.id(R.id.btn_update).clicked(this);

                    // The fetch starts last, so the layout exists before its callback calls
                    // buildView.
                    getData();
    }


    /**
     * Add and update open the same ReceivableAccountActivity with the same argument, while delete
     * asks for confirmation first.
     */
    public void onClick(View v) {
                if(v.getId() == R.id.btn_commit){
                        ReceivableAccountActivity.start(mContext,false);
                    }else if(v.getId() == R.id.btn_delete){
                        showTip();
                    }else if(v.getId() == R.id.btn_update){
                        ReceivableAccountActivity.start(mContext,false);
                    }
            }


    @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);

                        // Only a RESULT_OK result with request code 100 is used, and data is
                        // assumed to be non-null in that case. If the "info" extra is missing,
                        // info becomes null and the empty state is shown.
                        if(resultCode == RESULT_OK){
                        if(requestCode == 100){

                                info = (AccountInfo)data.getSerializableExtra("info");
                                        buildView();
                            }
                    }
            }



            private void buildView() {


                        // A null info shows la_account_not and hides la_account_manager. Otherwise
                        // the reverse happens and the three text fields are filled.
                        if(info == null){
                                aq.id(R.id.la_account_not).visibility(View.VISIBLE);
                                        aq.id(R.id.la_account_manager).visibility(View.GONE);
                            }else{
                                aq.id(R.id.la_account_not).visibility(View.GONE);
                                        aq.id(R.id.la_account_manager).visibility(View.VISIBLE);

                                        aq.id(R.id.tv_account_name).text(info.accountName);
                                        aq.id(R.id.tv_account_bank).text(info.depositBank);
                                        aq.id(R.id.tv_account_num).text(info.accountNumber);
                            }

            }



                    /**
                     * Sends the request with an empty parameter map.
                     */
                    private void getData(){
                showProgressDialog();

                        Map<String,Object> map = new HashMap<String,Object>();

                                AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>(){
                                public void callback(String url, JSONObject json, AjaxStatus status) {
                                        // The progress dialog is closed first, so it goes away on
                                        // every outcome, including a parse failure.
                                        dismissProgressDialog();

                                                // A null json means no usable response came back, so
                                                // the generic network message is shown.
                                                if(json != null){
                                                BaseJSonResult rs = ECJSon2BeanUtils.toJsonBaseJSonResult(AccountInfo.class, StringUtils.toString(json));

                                                        // If parsing fails, the method returns without a
                                                        // message and whatever the screen showed before
                                                        // stays as it is.
                                                        if(rs == null){

                                                            return;
                                                }

                                     // Calling equals on the constant means a null result code
                                     // falls into the else branch and shows rs.getInfo().
                                     if(ResultCode.SUCCESS.equals(rs.getResult())){

                                                        // The data can be cast to AccountInfo because that
                                                        // class was passed to the parser. If the data is
                                                        // null, buildView shows the empty state.
                                                        info = (AccountInfo)rs.getData();

                                                                buildView();

                                    }else{
                                                        showMsg(rs.getInfo());
                                    }

                                }else{
                                        showMsg(getString(R.string.msg_http));
                                }

                            }

                    };
                            HttpHelper.getInstance().httpRequest(aq, Api.account_info,map,callback);
            }

            /**
             * A prompt to verify again. Confirming closes the dialog, opens
             * ServicePersonalEditActivity and finishes this activity; cancel only closes the
             * dialog.
             */
            public void showTip1() {
                        View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
                        final Dialog mDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
                        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                        // The dialog is 70% of the window width. Multiplying before dividing keeps
                        // precision: a width of 1075 gives 7525 / 10 = 752, whereas 1075 / 10 * 7
                        // would give 749.
                        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        mDialog.getWindow().setAttributes(params);
                        // A transparent window background lets the shape in tip_layout show
                        // instead of the default dialog frame.
                        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
                        TextView btn_commit = (TextView) view.findViewById(R.id.btn_commit);
                        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);

                                btn_commit.setText("重新认证");
                        tv_msg.setText("您已完成个人服务商认证，\n更改银行卡需要重新认证");

                        btn_commit.setOnClickListener(v -> {
                mDialog.dismiss();

                        IntentManager.getInstance().setIntentTo(mContext,ServicePersonalEditActivity.class);
                        finish();
                    });
                        btn_cancel.setOnClickListener(v -> {
                mDialog.dismiss();
            });
        }

        /**
         * Asks the user to confirm the deletion, which cannot be undone. The dialog closes before
         * the request starts, so a slow delete does not leave it on screen.
         */
        public void showTip() {
                View view = LayoutInflater.from(this).inflate(R.layout.tip_layout, null);
                        final Dialog mDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
                        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
                        params.width = DensityUtil.getWindowWidth(this) * 7 / 10;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        mDialog.getWindow().setAttributes(params);
                        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
                        TextView btn_commit = (TextView) view.findViewById(R.id.btn_commit);
                        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);

                        tv_msg.setText("您确定要删除收款账户吗？此操作不可逆转");

                        btn_commit.setOnClickListener(v -> {
                mDialog.dismiss();


                        delete();
            });
                        btn_cancel.setOnClickListener(v -> {
                mDialog.dismiss();
            });
        }

                    /**
                     * Sends the request with no parameters and parses the response with Void,
                     * since no data is expected back. On success it clears info and rebuilds the
                     * view, which switches the screen to the empty state.
                     */
                    private void delete(){

                            showProgressDialog();

                                    Map<String,Object> map = new HashMap<String,Object>();

                                            AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>(){
                                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                                    dismissProgressDialog();

                                                            if(json != null){
                                                            BaseJSonResult rs = ECJSon2BeanUtils.toJsonBaseJSonResult(Void.class, StringUtils.toString(json));

                                                                    // As in getData, if parsing fails the method returns
                                                                    // with no message and the account stays on screen.
                                                                    if(rs == null){

                                                                        return;
                                                            }

                                                 if(ResultCode.SUCCESS.equals(rs.getResult())){

                                                                    showMsg("删除成功");

                                                                            info = null;
                                                                            buildView();


                                                }else{
                                                                    showMsg(rs.getInfo());
                                                }

                                            }else{
                                                    showMsg(getString(R.string.msg_http));
                                            }

                                        }

                                };
                                        HttpHelper.getInstance().httpRequest(aq, Api.account_delete,map,callback);
                                }


}
