/*
 * Shows and hides one progress dialog per instance, built on the first show with that call's
 * context and reused afterwards.
 */
package com.garleria.base.utils;

import android.app.Activity;
import android.content.Context;

import com.garleria.base.widget.dialog.CustomProgressDialog;

/**
 * 加载中对话框
 */
public class DialogUtils {
    private CustomProgressDialog progressDialog;

    public void showProgress(Context context) {
        // Skips showing when the activity is finishing, since its window is going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog.Builder(context)
                    .setMessage("加载中...")
                    .cancelTouchOutside(false)
                    .build();
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
