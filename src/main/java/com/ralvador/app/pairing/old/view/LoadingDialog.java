package com.ralvador.app.pairing.old.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvador.app.pairing.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private static LoadingDialog mLoadingDialog;

    /**
     * Each call replaces the shared static instance. Touches outside never cancel it.
     */
    public static LoadingDialog createDialog(Context context) {
        mLoadingDialog = new LoadingDialog(context, R.style.loading_dialog_style);
        mLoadingDialog.setContentView(R.layout.dialog_load_view);
        mLoadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        mLoadingDialog.setCanceledOnTouchOutside(false);
        return mLoadingDialog;
    }

    /**
     * Acts on the dialog from the latest createDialog call and returns it for chaining. It does
     * nothing when the layout lacks load_tv.
     */
    public LoadingDialog setMessage(String strMessage) {
        TextView loadTv = mLoadingDialog.findViewById(R.id.load_tv);
        if (loadTv != null) {
            loadTv.setText(strMessage);
        }
        return mLoadingDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
