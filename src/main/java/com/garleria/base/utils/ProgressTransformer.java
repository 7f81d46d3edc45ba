/*
 * Wraps an Observable so that a new progress dialog shows when it is subscribed and closes when it
 * completes, fails or is disposed.
 */
package com.garleria.base.utils;

import android.content.Context;

import com.garleria.base.widget.dialog.CustomProgressDialog;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 请求期间显示加载框：订阅时显示，结束、出错或取消时关闭
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ProgressTransformer {

    /**
     * 类型参数只作标注，任意 Observable 都可 compose
     */
    public static <T> ObservableTransformer applyProgressBar(Context context) {
        return upstream -> {
            CustomProgressDialog dialog = new CustomProgressDialog.Builder(context)
                    .cancelTouchOutside(false)
                    .build();
            // doOnSubscribe sits above subscribeOn(mainThread), so subscribing, and with it the
            // show, happens on the main thread.
            return upstream
                    .doOnSubscribe(disposable -> dialog.show())
                    // 加载框在主线程显示
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        // Checking isShowing avoids dismissing a dialog that was never shown or is
                        // already closed.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    });
        };
    }
}
