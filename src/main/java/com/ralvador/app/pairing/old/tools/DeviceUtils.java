/*
 * Converts dp to pixels with rounding and reads the screen width in pixels from the context's
 * display metrics.
 */
package com.ralvador.app.pairing.old.tools;

import android.content.Context;

/**
 * 设备屏幕工具
 */
public class DeviceUtils {

    public static int convertDp2Px(Context context, int dp) {
        // Adding 0.5 rounds to nearest. For example, 10 dp at density 1.5 gives 15 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
