/*
 * Shows a short toast from any thread: on the main thread it is shown at once, otherwise the same
 * call is posted to a Handler on the main looper. Null or empty messages are dropped.
 */
package com.garleria.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 提示，任意线程可调用
 */
public class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void show(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            HANDLER.post(() -> Toast.makeText(Utils.getContext(), msg, Toast.LENGTH_SHORT).show());
        }
    }

    public static void show(int resId) {
        // The resource text goes through the same empty check as any other message.
        show(Utils.getContext().getString(resId));
    }
}
