/*
 * Measures the current window's width in pixels. Each getInstance call takes a new snapshot, so a
 * held instance goes stale after rotation.
 */
package com.ralvador.app.pairing.old.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenSizeUtils {

    private final int screenWidth;

    private ScreenSizeUtils(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The value is in physical pixels, not dp.
        screenWidth = dm.widthPixels;
    }

    /**
     * 每次按当前窗口量一次（横竖屏切换后也是新值）
     */
    public static ScreenSizeUtils getInstance(Activity activity) {
        return new ScreenSizeUtils(activity);
    }

    public int getScreenWidth() {
        return screenWidth;
    }
}
