/*
 * Reads the decor view's current system UI flags, sets or clears bits, and writes them back once,
 * so flags set elsewhere survive.
 */
package com.ralvador.app.pairing.old.tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏样式
 */
public class StatusBarUtils {

    /**
     * @param isDarkText    状态栏文字和图标是否用深色（浅色背景时用）
     * @param isTransparent 是否透明状态栏，页面内容延伸到状态栏下面
     */
    public static void setStatusTheme(Activity activity, boolean isDarkText, boolean isTransparent) {
        Window window = activity.getWindow();
        int flags = window.getDecorView().getSystemUiVisibility();
        if (isTransparent) {
            // The translucent flag would draw a system scrim. DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // These let content draw under the status bar with stable insets. When isTransparent
            // is false they are not cleared, so an earlier transparent call stays in force.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // The light-status-bar flag exists from API 23; on older devices the icon colour is left
        // as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDarkText) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
