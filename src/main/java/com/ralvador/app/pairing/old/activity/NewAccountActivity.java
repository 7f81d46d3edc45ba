/*
 * Shows the user's bound receiving or paying bank account with its limits, and lets them bind,
 * rebind or unbind it. start passes the account type, and initViews sets the title and empty-state
 * text from it. onResume fetches the account every time the screen comes to the front, so
 * returning from BindAccountActivity shows fresh data. setUpViews then chooses between the empty
 * panel and the details. onClick checks the user's permission first, then either opens
 * BindAccountActivity or asks for confirmation before delete.
 */
package com.ralvador.app.pairing.old.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.AccountInfo;
import com.ralvador.app.pairing.old.httphelper.HttpService;
import com.ralvador.app.pairing.old.tools.DisplayUtil;
import com.garleria.base.BaseActivity;
import com.garleria.base.http.HttpObserver;
import com.garleria.base.http.HttpTransformer;
import com.garleria.base.http.RetrofitManager;
import com.garleria.base.http.Root;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.ProgressTransformer;
import com.garleria.base.utils.ToastUtils;

public class NewAccountActivity extends BaseActivity {
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.ll_empty)
    LinearLayoutCompat llEmpty;
    @BindView(R.id.ll_content)
    LinearLayoutCompat ll_content;
    @BindView(R.id.tv_account_num)
    TextView tvAccountNum;
    @BindView(R.id.tv_account_bank)
    TextView tvAccountBank;
    @BindView(R.id.tv_account_name)
    TextView tvAccountName;
    @BindView(R.id.tv_single)
    TextView tvSingle;
    @BindView(R.id.tv_day)
    TextView tvDay;
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.ll_bottom)
    LinearLayoutCompat llBottom;


    public static void start(Context context, int type) {
        Intent intent = new Intent(context, NewAccountActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 1 selects the receiving texts and any other value the paying texts; the same value is sent
     * to the server unchanged.
     */
    private int type = 1;//1收款2付款
    private AccountInfo data;

    @Override
    protected void initViews() {
        // Falls back to 1 when the launching intent carries no "type" extra.
        type = getIntent().getIntExtra("type", 1);
        setTitle(type == 1 ? "收款账户" : "付款账户");
        tvEmpty.setText(type == 1 ? "你还没有绑定收款账户，快去绑定吧！" : "你还没有绑定付款账户，快去绑定吧！");
    }

    @Override
    public int getResId() {
        return R.layout.activity_new_account;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched in onResume rather than loadData, so the screen reloads after every return,
        // including from binding.
        RetrofitManager.getInstance().create(HttpService.class)
                .getAccount(type)
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<AccountInfo>(true, this) {
                    @Override
                    public void onSuccess(Root<AccountInfo> root) {
                        setUpViews(root.getData());
                    }
                });
    }

    private void setUpViews(AccountInfo data) {
        this.data = data;
        // With no data, only the empty panel is made visible; the content and bottom bars keep
        // whatever visibility they already had.
        if (data == null) {
            llEmpty.setVisibility(View.VISIBLE);
            return;
        }
        // bankAccountId alone decides the layout: null shows the empty panel and hides the details
        // and the bottom buttons, otherwise the reverse. The text fields are filled either way.
        llEmpty.setVisibility(data.bankAccountId == null ? View.VISIBLE : View.GONE);
        ll_content.setVisibility(data.bankAccountId != null ? View.VISIBLE : View.GONE);
        llBottom.setVisibility(data.bankAccountId == null ? View.GONE : View.VISIBLE);
        tvAccountName.setText(data.accountName);
        tvAccountBank.setText(data.depositBank);
        tvAccountNum.setText(data.accountNumber);
        // Each limit shows the getter's value followed by 元.
        tvDay.setText(data.getDayLimitValue() + "元");
        tvMonth.setText(data.getMonthLimitValue() + "元");
        tvYear.setText(data.getYearLimitValue() + "元");
        tvSingle.setText(data.getOneLimitValue() + "元");
    }

    @OnClick({R.id.tv_bind, R.id.tv_cancel, R.id.tv_rebind})
    @Override
    public void onClick(View v) {
        // Users whose subUserType is 2 are stopped here for all three buttons, before any action
        // runs.
        if (MyApplication.getInstance().getUserInfo().subUserType == 2) {
            ToastUtils.show("抱歉，您尚无修改权限");
            return;
        }
        switch (v.getId()) {
            case R.id.tv_bind:
            case R.id.tv_rebind:
                // Bind and rebind do nothing until the first account reply has arrived and set
                // data.
                if (data != null) {
                    BindAccountActivity.start(this, type);
                }
                break;
            case R.id.tv_cancel:
                // Unbinding runs only from the dialog's confirm callback.
                DisplayUtil.showCommonDialog(this, "确定要解除绑定吗？", new CallBack<Dialog>() {
                    @Override
                    public void onCallBack(Dialog dialog) {
                        delete();
                    }
                });
                break;
        }
    }

    private void delete() {
        // Sends the same type as the fetch and shows a progress bar during the call. On success it
        // shows a toast and closes the screen rather than refreshing it.
        RetrofitManager.getInstance().create(HttpService.class)
                .deleteAccount(type)
                .compose(ProgressTransformer.<String>applyProgressBar(this))
                .compose(new HttpTransformer<>(this))
                .subscribe(new HttpObserver<String>(this) {
                    @Override
                    public void onSuccess(Root<String> root) {
                        ToastUtils.show("解除绑定成功");
                        finish();
                    }
                });
    }
}
