/*
 * Wraps Android runtime permission requests for one Activity behind three callbacks.
 * checkPermissions collects the permissions not yet granted and either reports authorized at once
 * or asks the system. The Activity must pass its onRequestPermissionsResult arguments to
 * recheckPermissions with the same request code. That call reports authorized, or noAuthorization
 * with only the denied permissions. Below API 23, checkPermissions calls only ignore.
 * startAppSettings stands alone and sends the user to the app's settings page.
 */
package com.ralvador.app.pairing.old.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 * <p>
 * checkPermissions 时权限都已有则回调 authorized；缺的权限向系统申请，页面在
 * onRequestPermissionsResult 里交给 recheckPermissions，全部同意回调 authorized，
 * 否则回调 noAuthorization。Android 6.0 以下不用申请，回调 ignore。
 */
public abstract class PermissionsManager {

    /**
     * Used both to check and to request permissions, so the system delivers the result to this
     * Activity's onRequestPermissionsResult.
     */
    private final Activity activity;

    public PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public abstract void authorized(int requestCode);

    public abstract void noAuthorization(int requestCode, String[] lacksPermissions);

    public abstract void ignore();

    /**
     * requestCode goes back unchanged to whichever callback fires, so one Activity can tell apart
     * several outstanding requests.
     */
    public void checkPermissions(int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ignore();
            return;
        }
        List<String> lacks = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                lacks.add(permission);
            }
        }
        if (lacks.isEmpty()) {
            authorized(requestCode);
        } else {
            // Only the missing permissions are requested, so the later result arrays hold just
            // these. No callback fires here; the answer arrives asynchronously.
            ActivityCompat.requestPermissions(activity, lacks.toArray(new String[0]), requestCode);
        }
    }

    public void recheckPermissions(int requestCode, String[] permissions, int[] grantResults) {
        List<String> lacks = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // If grantResults is shorter than permissions (it is empty when the user interaction
            // is cancelled), each unmatched permission counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                lacks.add(permissions[i]);
            }
        }
        if (lacks.isEmpty()) {
            authorized(requestCode);
        } else {
            noAuthorization(requestCode, lacks.toArray(new String[0]));
        }
    }

    /**
     * 打开本应用的系统设置页，让用户手动开权限
     */
    public static void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
