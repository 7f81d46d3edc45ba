/*
 * Form for adding or editing a payout account (type 1) or for binding a corporate settlement
 * account (any other type). initViews reads the type and bankAccountId extras and uses them to set
 * the title, the account-number hint and which sections are visible. loadData relies on those two
 * values to decide whether to fetch an existing account. The fetched account prefills the form and
 * is kept in info. bind later checks three required fields and posts every field together with the
 * id taken from info. The opening-guide row fetches a string from the server and opens it in a web
 * screen.
 */
package com.ralvador.app.pairing.old.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.bean.AccountInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

/**
 * 绑定收款账户（银行/银企付）
 */
public class BindAccountActivity extends BaseActivity {
    /** 1收款账户   其他银企付对公结算账户*/
    private int type;
    /**
     * Account id from the intent, or -1 when absent; for type 1 this separates adding from
     * editing. bind() does not send this field; it sends the id from the loaded info instead.
     */
    private int bankAccountId;

    /**
     * Starts the screen without an account id, so bankAccountId stays -1; for type 1 that gives
     * the add form and loadData fetches nothing.
     */
    public static void start(Context context, int type){
        Intent intent = new Intent(context,BindAccountActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    /**
     * Starts the screen for one account; with type 1 this shows the edit title and loads that
     * account to prefill the form.
     */
    public static void start(Context context, int type, int bankAccountId){
        Intent intent = new Intent(context,BindAccountActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("bankAccountId",bankAccountId);
        context.startActivity(intent);
    }

    @BindView(R.id.tv_account_name)
    EditText tvAccountName;
    @BindView(R.id.et_account_num)
    EditText etAccountNum;
    @BindView(R.id.et_account_bank)
    EditText etAccountBank;
    @BindView(R.id.ll_kaihu)
    LinearLayoutCompat llKaihu;
    @BindView(R.id.et_day)
    EditText etDay;
    @BindView(R.id.et_month)
    EditText etMonth;
    @BindView(R.id.et_year)
    EditText etYear;
    @BindView(R.id.et_single)
    EditText etSingle;
    @BindView(R.id.tv_bind)
    TextView tvBind;
    @BindView(R.id.et_desc)
    EditText etDesc;
    @BindView(R.id.ll_desc)
    LinearLayoutCompat llDesc;
    @BindView(R.id.ll_xiane)
    LinearLayoutCompat llXiane;

    @Override
    protected void initViews() {
        // A missing type extra falls back to 1, the payout-account form.
        type = getIntent().getIntExtra("type",1);
        bankAccountId = getIntent().getIntExtra("bankAccountId",-1);
        // Example: type 1 with id -1 gives the add title, type 1 with id 7 gives the edit title,
        // and any other type gives the bind title whatever the id.
        setTitle(type==1?(bankAccountId==-1?"添加收款账户":"编辑收款账户"):"绑定银企付付款账户");
        etAccountNum.setHint(type==1?"请输入您的银行账号":"请输入您在平安银行对公结算账号");
        // Type 1 hides the opening-guide row and the limits section and shows the description;
        // other types do the reverse. Hidden fields are still read and sent by bind().
        llKaihu.setVisibility(type==1?View.GONE:View.VISIBLE);
        llDesc.setVisibility(type==1?View.VISIBLE:View.GONE);
        llXiane.setVisibility(type==1?View.GONE:View.VISIBLE);
    }


    @Override
    protected void loadData() {
        // A new type-1 account has nothing to prefill. For other types without an id,
        // getAccount(type) is called without an id, so the form is still prefilled from the
        // server.
        if(type==1 && bankAccountId==-1)return;
        HttpService httpService = RetrofitManager.getInstance().create(HttpService.class);
        (bankAccountId==-1 ? httpService.getAccount(type) : httpService.getAccount(type,bankAccountId))
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<AccountInfo>(this) {
                    @Override
                    public void onSuccess(Root<AccountInfo> root) {
                        // Kept so that bind() can resubmit with the server's bankAccountId; it
                        // stays null if the request fails or returns no data.
                        info = root.getData();
                        if(info!=null){
                            tvAccountName.setText(info.accountName);
                            etAccountBank.setText(info.depositBank);
                            etAccountNum.setText(info.accountNumber);
                            etDesc.setText(info.getAccountDesc());

                            // A limit of 0 leaves its field empty so the hint shows; a limit of
                            // 5000 becomes the text "5000".
                            if(info.getOneLimitValue()!=0)etSingle.setText(""+info.getOneLimitValue());
                            if(info.getDayLimitValue()!=0)etDay.setText(""+info.getDayLimitValue());
                            if(info.getMonthLimitValue()!=0)etMonth.setText(""+info.getMonthLimitValue());
                            if(info.getYearLimitValue()!=0)etYear.setText(""+info.getYearLimitValue());
                        }
                    }
                });
    }

    @OnClick({R.id.tv_bind,R.id.ll_kaihu})
    @Override
    public void onClick(View v) {
        // Both ids reach this method through the debouncing listeners set up by the binding class.
        switch (v.getId()){
            case R.id.tv_bind:
                bind();
                break;
            case R.id.ll_kaihu:
                getGuidelines();
                break;
        }
    }

    private void getGuidelines() {
        RetrofitManager.getInstance().create(HttpService.class)
                .getGuidelines()
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        // The returned string is handed to WebAllActivity together with the guide
                        // title.
                        WebInfo webInfo = new WebInfo("银企付开户指引",root.getData());
                        IntentManager.getInstance().setIntentTo(BindAccountActivity.this,WebAllActivity.class, webInfo);
                    }
                });
    }

    @Override
    public int getResId() {
        return R.layout.activity_bind_account;
    }

    private AccountInfo info;


    private void bind() {
        // This local shadows the field. It is 0 when no account was loaded or the server gave no
        // id; otherwise it is the loaded account's id.
        int bankAccountId = info==null||info.bankAccountId==null?0:info.bankAccountId;
        String accountName = tvAccountName.getText().toString();
        // Only name, number and bank are required. Each check shows a toast and returns at the
        // first empty field, so nothing is sent.
        if(TextUtils.isEmpty(accountName)){
            ToastUtils.show("请输入您的户名");return;
        }
        String accountNum = etAccountNum.getText().toString();
        if(TextUtils.isEmpty(accountNum)){
            ToastUtils.show(type==1?"请输入您的银行账号":"请输入您在平安银行对公结算账号");return;
        }
        String depositBank = etAccountBank.getText().toString();
        if(TextUtils.isEmpty(depositBank)){
            ToastUtils.show("请输入办理开户的银行分行或网点名称");return;
        }
        // The description and the four limits are sent as raw text without validation. A blank
        // field is sent as an empty string.
        String bankAccountDescription = etDesc.getText().toString();
        String accountLimitAmountOfSinglePayment = etSingle.getText().toString();
        String accountLimitAmountOfOneDay = etDay.getText().toString();
        String accountLimitAmountOfOneMonth = etMonth.getText().toString();
        String accountLimitAmountOfOneYear = etYear.getText().toString();
        RetrofitManager.getInstance().create(HttpService.class)
                .updateAccount(bankAccountId,accountName,accountNum,depositBank,type,
                        bankAccountDescription,accountLimitAmountOfSinglePayment,accountLimitAmountOfOneDay,accountLimitAmountOfOneMonth,accountLimitAmountOfOneYear)
                .compose(ProgressTransformer.applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<Integer>(this) {
                    @Override
                    public void onSuccess(Root<Integer> root) {
                        ToastUtils.show("操作成功");
                        // Closing the screen returns to the caller; no result is passed back.
                        finish();
                    }
                });
    }
}
