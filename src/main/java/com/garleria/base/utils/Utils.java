/*
 * Keeps the application context for the other helpers and turns byte counts into readable sizes;
 * getContext throws until init has been called.
 */
package com.garleria.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Locale;

/**
 * 全局上下文等通用方法
 */
public class Utils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * 保存 Application 上下文，传入 Activity 时也只保留其 Application
     */
    public static void init(Context ctx) {
        // Storing only the application context keeps a passed Activity out of this static field.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Utils is not initialized, call init(..) first.");
        }
        return context;
    }

    /**
     * 字节数转成可读的大小，如 1536 -> "1.50KB"
     */
    public static String getPrintSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Each step divides by 1024 and tries the next unit, e.g. 3,221,225,472 bytes gives
        // 3,145,728 KB, then 3,072 MB, then "3.00GB"; the decimal separator follows the default
        // locale.
        double value = size / 1024.0;
        if (value < 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", value);
        }
        value = value / 1024.0;
        if (value < 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", value);
        }
        return String.format(Locale.getDefault(), "%.2fGB", value / 1024.0);
    }
}
