/*
 * Static helper that looks up the platform's status bar height dimension by name at run time.
 */
package com.ralvador.app.pairing.old.view.activity.utils;

import android.content.Context;

/**
 * 屏幕相关的工具方法。
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * 状态栏高度（像素），取系统的 status_bar_height 尺寸；没有时为 0。
     */
    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, hence the check before reading
        // pixels.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
