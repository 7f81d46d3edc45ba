/*
 * Sets the unread count on the app's launcher icon by broadcasting the BADGE_COUNT_UPDATE intent
 * with the package and launcher-activity class name.
 */
package com.ralvador.app.pairing.old.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标未读角标
 */
public class BadgeUtils {

    /**
     * 通过桌面通用的 BADGE_COUNT_UPDATE 广播设置角标数，0 清除；不支持的桌面会忽略
     */
    public static void setBadgeCount(Context context, int count) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launchIntent == null ? null : launchIntent.getComponent();
        // An app with no launcher activity has no component to badge, so nothing is sent.
        if (component == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are clamped to 0, which clears the badge.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
