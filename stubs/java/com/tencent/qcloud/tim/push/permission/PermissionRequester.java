// Stand-in for TIMPush's PermissionRequester: answers granted only when the app already holds every permission
// (this stand-in shows no permission dialog).
package com.tencent.qcloud.tim.push.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tuicore.TUIConfig;

public class PermissionRequester {
    private final String[] permissions;
    private PermissionCallback callback;

    private PermissionRequester(String[] permissions) {
        this.permissions = permissions;
    }

    public static PermissionRequester permission(String... permissions) {
        return new PermissionRequester(permissions);
    }

    public PermissionRequester title(String title) {
        return this;
    }

    public PermissionRequester description(String description) {
        return this;
    }

    public PermissionRequester settingsTip(String settingsTip) {
        return this;
    }

    public PermissionRequester settingsAction(String settingsAction) {
        return this;
    }

    public PermissionRequester callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        Context context = TUIConfig.getAppContext();
        boolean granted = context != null;
        for (String permission : permissions) {
            if (!granted) break;
            granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (callback == null) return;
        if (granted) callback.onGranted();
        else callback.onDenied();
    }
}
