/*
 * A confirm/cancel dialog shown as a full-width sheet at the bottom of the screen. onCreate sets
 * the content and binds views with ButterKnife, widens and anchors the window, and lets an outside
 * tap cancel it. It can also replace the confirm label with text passed to the constructor. Clicks
 * go through onViewClicked to an optional listener. Cancel notifies and then dismisses, while
 * confirm only notifies, so the caller must dismiss after confirming.
 */
package com.garleria.base.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garleria.base.R;
import com.garleria.base.R2;
import com.garleria.base.utils.DisplayUtil;

public class TwoButtonDialog extends AppCompatDialog {

    /**
     * Stays null with the one-argument constructor, and then the layout's own label is kept.
     */
    private String confirmBtnText;
    @BindView(R2.id.tv_confirm)
    TextView tvConfirm;
    private OnTwoButtonClickListener onTwoButtonClickListener;

    public void setOnTwoButtonClickListener(OnTwoButtonClickListener onTwoButtonClickListener) {
        this.onTwoButtonClickListener = onTwoButtonClickListener;
    }

    public TwoButtonDialog(Activity context) {
        super(context, R.style.CustomStyle);
    }

    public TwoButtonDialog(Activity context, String confirmBtnText) {
        super(context, R.style.CustomStyle);
        this.confirmBtnText = confirmBtnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_two_button);
        ButterKnife.bind(this);
        // Window attributes are changed after setContentView, with the width taken from
        // DisplayUtil's screen width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DisplayUtil.getScreenWidth(getContext());
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // A null or empty label keeps the text from the layout.
        if (!TextUtils.isEmpty(confirmBtnText)) {
            tvConfirm.setText(confirmBtnText);
        }
    }

    @OnClick({R2.id.tv_confirm, R2.id.tv_cancel})
    public void onViewClicked(View view) {
        int i = view.getId();
        if (i == R.id.tv_confirm) {
            // The dialog stays open after confirm, and with no listener set a confirm tap does
            // nothing.
            if (null != onTwoButtonClickListener) onTwoButtonClickListener.onConfirm();

        } else if (i == R.id.tv_cancel) {
            if (null != onTwoButtonClickListener) onTwoButtonClickListener.onCancel();
            this.dismiss();

        }
    }

    public interface OnTwoButtonClickListener {
        void onConfirm();

        void onCancel();
    }

}
