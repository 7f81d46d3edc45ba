/*
 * Converts dp to pixels, reads the window size, inflates layouts without a parent, and builds 16:9
 * layout params from a width.
 */
package com.ralvador.app.pairing.old.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 尺寸、屏幕宽高工具
 */
public class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest. For example, 10 dp at density 2.75 is
        // 27.5, which gives 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // The size comes from the default display's metrics for this activity's window, measured
        // in pixels.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getWindowHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static View inflate(Context context, int layoutId) {
        // With a null root, the layout's own root layout params are not applied; the caller must
        // set params when adding the view.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /**
     * 按给定宽度生成 16:9 的图片布局参数
     */
    public static LinearLayout.LayoutParams getLeParams(int width) {
        // Integer division truncates the height. For example, width 1080 gives 1080 * 9 / 16 =
        // 607.
        return new LinearLayout.LayoutParams(width, width * 9 / 16);
    }
}
