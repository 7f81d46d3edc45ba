/*
 * Static helper that reads the installed package's versionName through PackageManager and never
 * returns null.
 */
package com.ralvador.app.pairing.old.view.activity.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具。
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * 当前安装包的 versionName，用于检查更新；读不到时为空串。
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the package declares none, so null also maps to the empty
            // string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
