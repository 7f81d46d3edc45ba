/*
 * Shows a full-width centered dialog over dialog_confirm_price with four clickable views. Two of
 * them start other activities with this dialog's order id and type, one runs an optional confirm
 * callback, and one only closes the dialog. ButterKnife.bind in onCreate connects the clicks to
 * onClick, and every click handled there ends by dismissing the dialog.
 */
package com.ralvador.app.pairing.old.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.RelationOrderActivity;
import com.ralvador.app.pairing.old.activity.TransationCertificateActivity;
import com.garleria.base.utils.DisplayUtil;

public class ConfirmPriceDialog extends Dialog {
    private int orderId;
    private int orderType;
    /**
     * Optional; run only when the commit button is tapped, and skipped if null.
     */
    private Runnable onConfirmRunnable;

    public ConfirmPriceDialog(Context context, int orderId, int orderType) {
        super(context, R.style.CustomStyle);
        this.orderId = orderId;
        this.orderType = orderType;
    }

    public void setOnConfirmRunnable(Runnable onConfirmRunnable) {
        this.onConfirmRunnable = onConfirmRunnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_price);
        ButterKnife.bind(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Full screen width; the height is left as the window attributes already give it.
        layoutParams.width = DisplayUtil.getScreenWidth(getContext());
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        // Unlike CommonDialog, a touch outside closes this dialog without running the callback.
        setCanceledOnTouchOutside(true);
    }

    /**
     * The cancel button has no case of its own, so it falls through the switch and only reaches
     * dismiss below.
     */
    @OnClick({R.id.tv_check_pinzheng, R.id.tv_check_about, R.id.btn_cancel, R.id.btn_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_check_pinzheng:
                TransationCertificateActivity.start(getContext(), orderId, orderType);
                break;
            case R.id.tv_check_about:
                RelationOrderActivity.start(getContext(), orderId, orderType);
                break;
            case R.id.btn_commit:
                if (onConfirmRunnable != null) {
                    onConfirmRunnable.run();
                }
                break;
        }
        // Runs for all four ids, so opening either activity also closes the dialog.
        dismiss();

    }
}
