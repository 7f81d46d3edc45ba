/*
 * Builds a centered Dialog from a layout resource, sized to a given width or to a share of the
 * screen width, that does not close on outside touches. Builder writes the style, size and
 * listener straight into a private CommonDialog. build() then runs initDialog, which inflates the
 * layout, hands the inflated view to the listener before it is attached, and applies the window
 * attributes. show, dismiss and isShowing all use the Dialog created there, so build() must run
 * before any of them.
 */
package com.ralvador.app.pairing.old.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.tools.DeviceUtils;

/**
 * Dialog
 *
 */
public class CommonDialog {
    private Dialog mDialog;

    /**
     * Read only inside initDialog, so setStyle must be called before build() to take effect.
     */
    private int mStyle = R.style.NormalDialogStyle;

    private DialogListener mDialogListener;

    /**
     * Zero means no width was set, which initDialog treats as the signal to fall back to a share
     * of the screen width.
     */
    private int width;

    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    private Context mContext;

    private int mLayoutId;

    private CommonDialog(Context mContext, int mLayoutId) {
        this.mContext = mContext;
        this.mLayoutId = mLayoutId;
    }

    private void initDialog() {
        mDialog = new Dialog(mContext, mStyle);

        // Inflated with no parent, so the root layout params from the XML are not applied; the
        // window attributes below decide the dialog size.
        View child = LayoutInflater.from(mContext).inflate(mLayoutId, null, false);
        //接口回调
        if (null != mDialogListener) {
            // Lets the caller find views and wire listeners before the content is placed in the
            // dialog.
            mDialogListener.onChildCreated(child, mLayoutId);
        }
        mDialog.setContentView(child);

        Window window = mDialog.getWindow();
        mDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = window.getAttributes();
        // Uses the width set on the Builder; if none was set, 70% of the screen width, e.g. 1080 px gives 756 px.
        params.width = width != 0 ? width : (int) (DeviceUtils.getScreenWidth(mContext) * 0.7f);
        params.height = height;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

    }

    /**
     * 链式设置
     */
    public static class Builder {
        private CommonDialog mCommonDialog;

        public Builder(Context mContext, int layoutId) {
            this.mCommonDialog = new CommonDialog(mContext, layoutId);
        }

        public Builder setStyle(int style) {
            mCommonDialog.mStyle = style;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mCommonDialog.width = width;
            mCommonDialog.height = height;
            return this;
        }

        public Builder setDialogListener(DialogListener dialogListener) {
            mCommonDialog.mDialogListener = dialogListener;
            return this;
        }


        /**
         * Each call creates a new Dialog and replaces the one this object held before.
         */
        public CommonDialog build() {
            mCommonDialog.initDialog();
            return mCommonDialog;
        }

    }

    public interface DialogListener {
        void onChildCreated(View childView, int layoutId);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

}
