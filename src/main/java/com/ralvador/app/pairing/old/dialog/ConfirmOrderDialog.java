/*
 * Shows a centred confirmation for an OrderEntity: recent monthly and yearly totals before and
 * after the order, plus the receivable account the payment goes to. onCreate registers with
 * EventBus and fills the views. Choosing an account opens ReceivableAccountActivity, and the
 * picked account comes back as an event that is written into info. Commit is refused with a toast
 * until info has a deposit bank; after that, commit hands the dialog to the confirm callback.
 * dismiss unregisters from EventBus, so onCreate and dismiss must stay paired.
 */
package com.ralvador.app.pairing.old.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.ReceivableAccountActivity;
import com.ralvador.app.pairing.old.bean.AccountInfo;
import com.ralvador.app.pairing.old.bean.OrderEntity;
import com.ralvador.app.pairing.old.event.OrderEvent;
import com.ralvador.app.pairing.old.tools.StringUtils;
import com.garleria.base.manager.CallBack;
import com.garleria.base.utils.DisplayUtil;
import com.garleria.base.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmOrderDialog extends Dialog {
    /**
     * The account event changes this object in place, so the caller's OrderEntity carries the
     * chosen account by the time the confirm callback runs.
     */
    private OrderEntity info;

    private CallBack<Dialog> onConfirmCallBack;
    @BindView(R.id.tv_month_1)
    TextView tvMonth1;
    @BindView(R.id.tv_month_2)
    TextView tvMonth2;
    @BindView(R.id.tv_year_1)
    TextView tvYear1;
    @BindView(R.id.tv_year_2)
    TextView tvYear2;
    @BindView(R.id.ll_container)
    LinearLayoutCompat llContainer;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.tv_bank_code)
    TextView tvBankCode;
    @BindView(R.id.tv_bank)
    TextView tvBank;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    /**
     * True when info's deposit bank is null or empty; while true, the account details are hidden
     * and commit is refused.
     */
    private boolean isNoBank;

    public ConfirmOrderDialog(Context context, OrderEntity info) {
        super(context, R.style.CustomStyle);
        this.info = info;
    }

    public void setOnConfirmCallBack(CallBack<Dialog> onConfirmCallBack) {
        this.onConfirmCallBack = onConfirmCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_confirm_order);

        // Registration happens before any account can be picked, so the event sent back from
        // ReceivableAccountActivity reaches this dialog while it is up.
        EventBus.getDefault().register(this);

        ButterKnife.bind(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DisplayUtil.getScreenWidth(getContext());
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
        // Each pair shows the recent total on its own, then that total combined with
        // getOrderAmount() through +, and both are formatted by
        // StringUtils.divideDecimalStringsNew.
        tvMonth1.setText(StringUtils.divideDecimalStringsNew(info.getRecentMonthTotalAmount()));
        tvMonth2.setText(StringUtils.divideDecimalStringsNew(info.getRecentMonthTotalAmount() + info.getOrderAmount()));
        tvYear1.setText(StringUtils.divideDecimalStringsNew(info.getRecentYearTotalAmount()));
        tvYear2.setText(StringUtils.divideDecimalStringsNew(info.getRecentYearTotalAmount() + info.getOrderAmount()));

        isNoBank = TextUtils.isEmpty(info.getDepositBank());
        // With no bank, the company line shows a placeholder prompt instead of an account name,
        // and the detail rows are hidden.
        tvCompany.setText(isNoBank ? "未设置默认收款账户" : info.getAccountName());
        llContainer.setVisibility(isNoBank ? View.GONE : View.VISIBLE);
        tvBank.setText(info.getDepositBank());
        tvBankCode.setText(info.getAccountNumber());
        tvDesc.setText(info.getAccountDesc());
    }

    /**
     * Writes the picked account into info so the confirm callback sees it. isNoBank and the
     * container's visibility are refreshed from the picked account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivableAccountChangedEvent(OrderEvent.ReceivableAccountChangedEvent event) {
        AccountInfo accountInfo = event.accountInfo;
        info.setAccountName(accountInfo.accountName);
        info.setDepositBank(accountInfo.getDepositBank());
        info.setAccountNumber(accountInfo.getAccountNumber());
        info.setAccountDesc(accountInfo.getAccountDesc());
        info.setBankAccountId(accountInfo.getBankAccountId());
        isNoBank = TextUtils.isEmpty(info.getDepositBank());
        llContainer.setVisibility(isNoBank ? View.GONE : View.VISIBLE);
        tvCompany.setText(accountInfo.accountName);
        tvBank.setText(accountInfo.getDepositBank());
        tvBankCode.setText(accountInfo.getAccountNumber());
        tvDesc.setText(accountInfo.getAccountDesc());
    }

    @OnClick({R.id.btn_cancel, R.id.btn_commit, R.id.ll_choose})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.ll_choose:
                // Opens ReceivableAccountActivity with the true flag; the picked account returns
                // through onReceivableAccountChangedEvent.
                ReceivableAccountActivity.start(getContext(),true);
                break;
            case R.id.btn_commit:
                if (isNoBank) {
                    ToastUtils.show("请选择收款账户");
                } else {
                    // Commit does not dismiss the dialog; the callback receives this dialog and
                    // decides when to close it.
                    if (onConfirmCallBack != null) {
                        onConfirmCallBack.onCallBack(this);
                    }
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }
}
