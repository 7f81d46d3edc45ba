/*
 * Drives six status rows on a business detail view. The constructor finds them in the parent view
 * and makes this object their click listener. setUpViews stores a ShopStatusInfo and paints each
 * row's status text and color from it, and onClick opens the edit screen for the tapped row.
 * Clicks do nothing until setUpViews has supplied data and a user is logged in. When qualification
 * status blocks the signature row, showTip2 pops a dialog that leads to the qualification editor
 * instead.
 */
package com.ralvador.app.pairing.old.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dou361.dialogui.DialogUIUtils;
import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.EditBusinessCardActivity;
import com.ralvador.app.pairing.old.activity.EditorQualificationActivity;
import com.ralvador.app.pairing.old.activity.InvoiceActivity;
import com.ralvador.app.pairing.old.activity.NewAccountActivity;
import com.ralvador.app.pairing.old.activity.ReceivableAccountActivity;
import com.ralvador.app.pairing.old.activity.ShopQualificationsEditActivity;
import com.ralvador.app.pairing.old.activity.SignatureActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.ShopStatusInfo;
import com.ralvador.app.pairing.old.bean.UserInfo;
import com.ralvador.app.pairing.old.tools.DensityUtil;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.ralvador.app.pairing.old.view.HorizontalItemView;

public class BusinessDetailDelegate implements View.OnClickListener {
    /**
     * Taken from the parent view; showTip2 casts it to Activity, so the parent must live in an
     * Activity for that dialog to work.
     */
    private Context mContext;
    private final HorizontalItemView itemZizi;
    private final HorizontalItemView itemMingpian;
    private final HorizontalItemView itemKaipian;
    private final HorizontalItemView itemShoukuan;
    private final HorizontalItemView itemFukuan;
    private final HorizontalItemView itemSign;
    /**
     * Null until setUpViews runs; onClick ignores taps while it is null.
     */
    private ShopStatusInfo data;

    public BusinessDetailDelegate(View parent) {
        // Each row id must exist in the parent layout, because setOnClickListener is called on the
        // result right away.
        itemZizi = parent.findViewById(R.id.item_zizi);
        itemZizi.setOnClickListener(this);
        itemMingpian = parent.findViewById(R.id.item_mingpian);
        itemMingpian.setOnClickListener(this);
        itemKaipian = parent.findViewById(R.id.item_kaipian);
        itemKaipian.setOnClickListener(this);
        itemShoukuan = parent.findViewById(R.id.item_shoukuan);
        itemShoukuan.setOnClickListener(this);
        itemFukuan = parent.findViewById(R.id.item_fukuan);
        itemFukuan.setOnClickListener(this);

        itemSign = parent.findViewById(R.id.item_sign);
        itemSign.setOnClickListener(this);
        this.mContext = parent.getContext();
    }

    /**
     * data must not be null, because its status getters are called straight away. Calling again
     * with new data repaints the rows and replaces what onClick checks.
     */
    public void setUpViews(ShopStatusInfo data) {
        this.data = data;

        // Qualification status has four states, 0 to 3 (pending review, certified, rejected,
        // incomplete), each with its own text and color; any other value leaves the row's previous
        // status in place.
        switch (data.getQualificationStatus()) {
            case 0:
                itemZizi.setStatus("待审核", Color.parseColor("#406CF5"));
                break;
            case 1:
                itemZizi.setStatus("已认证", Color.parseColor("#21C16B"));
                break;
            case 2:
                itemZizi.setStatus("审核未通过", Color.parseColor("#F64545"));
                break;
            case 3:
                itemZizi.setStatus("未完成", Color.parseColor("#999999"));
                break;
        }

        // Card status follows the same four-state mapping as qualification.
        switch (data.getCardStatus()) {
            case 0:
                itemMingpian.setStatus("待审核", Color.parseColor("#406CF5"));
                break;
            case 1:
                itemMingpian.setStatus("已认证", Color.parseColor("#21C16B"));
                break;
            case 2:
                itemMingpian.setStatus("审核未通过", Color.parseColor("#F64545"));
                break;
            case 3:
                itemMingpian.setStatus("未完成", Color.parseColor("#999999"));
                break;
        }

        // Invoice, payee and payer rows have two states: 0 shows not set and 1 shows set; other
        // values leave the row unchanged.
        switch (data.getInvoiceStatus()) {
            case 0:
                itemKaipian.setStatus("未设置", Color.parseColor("#F64545"));
                break;
            case 1:
                itemKaipian.setStatus("已设置", Color.parseColor("#21C16B"));
                break;
        }

        switch (data.getPayeeAccountStatus()) {
            case 0:
                itemShoukuan.setStatus("未设置", Color.parseColor("#F64545"));
                break;
            case 1:
                itemShoukuan.setStatus("已设置", Color.parseColor("#21C16B"));
                break;
        }

        switch (data.getPayerAccountStatus()) {
            case 0:
                itemFukuan.setStatus("未设置", Color.parseColor("#F64545"));
                break;
            case 1:
                itemFukuan.setStatus("已设置", Color.parseColor("#21C16B"));
                break;
        }

        // The signature row uses 0 for not certified and 1 for certified.
        switch (data.getSignStatus()) {
            case 0:
                itemSign.setStatus("未认证", Color.parseColor("#F64545"));
                break;
            case 1:
                itemSign.setStatus("已认证", Color.parseColor("#21C16B"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The user is read at click time, so a login or logout after setUpViews is reflected.
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if (data != null && userInfo != null) {
            switch (v.getId()) {
                case R.id.item_sign: // 电子签名
                    // For a sub user of type 2, each row opens only when its own status is 1;
                    // otherwise the tap is ignored. Here that means such a user reaches the
                    // signature screen only after signing is already certified.
                    if (userInfo.subUserType == 2 && !(data.getSignStatus() == 1)) {
                        return;
                    }

                    // Qualification status 0 or 1 opens the signature screen; 2 or 3 shows the tip
                    // dialog instead.
                    if (data.qualificationStatus < 2) {
                        IntentManager.getInstance().setIntentTo(mContext, SignatureActivity.class);
                    } else {
                        showTip2();
                    }
                    break;
                case R.id.item_zizi: // 资质信息
                    if (userInfo.subUserType == 2 && !(data.getQualificationStatus() == 1)) {
                        return;
                    }

                    EditorQualificationActivity.start(mContext, data.getQualificationStatus());
                    break;
                case R.id.item_mingpian: // 名片信息
                    if (userInfo.subUserType == 2 && !(data.getCardStatus() == 1)) {
                        return;
                    }

                    EditBusinessCardActivity.start(mContext, data.getCardStatus());
                    break;
                case R.id.item_kaipian: // 发票信息
                    if (userInfo.subUserType == 2 && !(data.getInvoiceStatus() == 1)) {
                        return;
                    }

                    IntentManager.getInstance().setIntentTo(mContext, InvoiceActivity.class);
                    break;
                case R.id.item_shoukuan: // 收款账号
                    if (userInfo.subUserType == 2 && !(data.getPayeeAccountStatus() == 1)) {
                        return;
                    }

                    ReceivableAccountActivity.start(mContext, false);
                    break;
                case R.id.item_fukuan: // 付款账号
                    if (userInfo.subUserType == 2 && !(data.getPayerAccountStatus() == 1)) {
                        return;
                    }
                    NewAccountActivity.start(mContext, 2);
                    break;
            }
        }
    }

    /**
     * Shows a centered custom alert whose width is 70 percent of the window, for example 756 px on
     * a 1080 px wide window, on a transparent background.
     */
    public  void showTip2() {
        View tipLayout = LayoutInflater.from(mContext).inflate(R.layout.tip_layout, null);
        Dialog dialog  = DialogUIUtils.showCustomAlert(mContext, tipLayout, Gravity.CENTER).show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.getWindowWidth((Activity) mContext) * 7 / 10;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = tipLayout.findViewById(R.id.tv_msg);
        TextView btnCommit = tipLayout.findViewById(R.id.btn_commit);
        btnCommit.setText("立即认证");
        TextView btnCancel = tipLayout.findViewById(R.id.btn_cancel);
        btnCancel.setText("稍后认证");

        tvMsg.setText("请先完成资质认证后再进行电子签名认证");
        // Confirm closes the dialog and opens the qualification editor with the extra "3"; cancel
        // only closes it.
        btnCommit.setOnClickListener(v -> {
            dialog.dismiss();
            IntentManager.getInstance().setIntentTo(mContext, ShopQualificationsEditActivity.class, "3");
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();

        });

    }
}
