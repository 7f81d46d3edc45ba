// Stand-in for TIMPush's PermissionCallback.
package com.tencent.qcloud.tim.push.permission;

public abstract class PermissionCallback {
    public abstract void onGranted();

    public abstract void onDenied();
}
