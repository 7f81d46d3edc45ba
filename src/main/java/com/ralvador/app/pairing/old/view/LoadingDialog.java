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

    /**
     * Each call creates a new instance. Touches outside never cancel it.
     */
    public static LoadingDialog createDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.loading_dialog_style);
        dialog.setContentView(R.layout.dialog_load_view);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Acts on this dialog and returns it for chaining. It does
     * nothing when the layout lacks load_tv.
     */
    public LoadingDialog setMessage(String strMessage) {
        TextView loadTv = findViewById(R.id.load_tv);
        if (loadTv != null) {
            loadTv.setText(strMessage);
        }
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
