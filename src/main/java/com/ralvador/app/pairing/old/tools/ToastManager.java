/*
 * A process-wide singleton that shows short toasts from any thread by posting to the main looper.
 * It keeps the last Toast so each new message cancels the one still showing. init must run before
 * getInstance, which otherwise throws IllegalStateException.
 */
package com.ralvador.app.pairing.old.tools;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralvador.app.pairing.old.base.MyApplication;

/**
 * 全局 Toast，可在任意线程调用，新提示会替换还没消失的旧提示
 */
public class ToastManager {
    private static ToastManager instance;
    /**
     * A Toast needs a looper thread, so every call is sent to the main thread through this
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside posted runnables, so only on the main thread.
     */
    private Toast toast;

    private ToastManager() {
    }

    /**
     * Repeated calls return the same instance.
     */
    public static ToastManager init() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public static ToastManager getInstance() {
        if (null == instance)
            throw new IllegalStateException("ToastManager"
                    + " is not initialized, call init() method first.");
        return instance;
    }

    public void show(String text) {
        // null and "" are dropped and nothing is shown.
        if (StringUtils.isEmpty(text)) {
            return;
        }
        handler.post(() -> {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
            toast.show();
        });
    }
}
