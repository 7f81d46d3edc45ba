/*
 * Holds small Android helpers: date formatting, opening the dialer, text-watcher replacement, and
 * a file download guarded by storage permission. The download path works in three steps.
 * getApkName turns a URL or name into a safe file name, checkPermissions makes sure storage access
 * is granted and then runs the caller's task, and DownApk streams the file from a background
 * thread while posting DOWNLOAD_PROGRESS messages to a Handler. When permission must be asked for,
 * the nested PermissionFragment holds the pending task and runs it only after every requested
 * permission is granted.
 */
package com.ralvador.app.pairing.old.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化、拨号、文件下载等
 */
public class AndroidUtil {

    /**
     * 下载进度消息的 what，arg1 为已下载字节数，arg2 为总字节数
     */
    public static final int DOWNLOAD_PROGRESS = 100;

    /**
     * The write and read storage permissions are checked and requested together. checkPermissions
     * and PermissionFragment both require all of them to be granted.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Puts watcher on editText in place of the one that an earlier call put there, so a view that is
     * bound again runs only its latest watcher. A null watcher only removes the earlier one.
     */
    public static void replaceTextWatcher(EditText editText, TextWatcher watcher) {
        // The last watcher is kept as a view tag keyed by the view's own id. Removing it before
        // adding the new one stops watchers from piling up when the same EditText is bound again,
        // as in a reused list row.
        editText.removeTextChangedListener((TextWatcher) editText.getTag(editText.getId()));
        editText.setTag(editText.getId(), watcher);
        if (watcher != null) {
            editText.addTextChangedListener(watcher);
        }
    }

    /**
     * @param pattern 为 null 时用 yyyy-MM-dd
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd" : pattern, Locale.getDefault()).format(date);
    }

    /**
     * 打开拨号盘并填好号码（由用户自己拨出）
     */
    public static void callPhone(String phone, Context context) {
        if (StringUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a non-Activity context, such as the Application, needs a new
        // task. Without this flag startActivity would fail there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 保存下载文件用的文件名：取路径最后一段，去掉文件名里不能用的字符。
     * 同一个名字总是得到同一个结果，下载后可以用它再拼出文件路径。
     */
    public static String getApkName(String name) {
        if (StringUtils.isEmpty(name)) {
            return "download";
        }
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        int query = fileName.indexOf('?');
        if (query >= 0) {
            fileName = fileName.substring(0, query);
        }
        // Characters that file systems reject (\ / : * ? " < > |) each become "_". For example,
        // "a:b.apk" becomes "a_b.apk".
        fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
        // A name that ends in "/" or starts with "?" leaves nothing after trimming, so it falls
        // back to "download" as well.
        return fileName.isEmpty() ? "download" : fileName;
    }

    /**
     * 下载文件到 path（在后台线程调用）。下载中向 handler 发 {@link #DOWNLOAD_PROGRESS} 消息。
     *
     * @return 下载好的文件，失败返回 null
     */
    public static File DownApk(String url, String path, Handler handler) {
        HttpURLConnection conn = null;
        File file = new File(path);
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read timeout of 15 seconds throws an exception, which lands in the
            // catch block and returns null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // On a status other than 200, null is returned before the target file is opened, so no
            // file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The length is -1 when the server sends none. In that case the loop still downloads
            // but posts no progress messages.
            int total = conn.getContentLength();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Try-with-resources closes both streams before the file is returned, so the data is
            // flushed to disk by then.
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                int done = 0;
                int lastPercent = -1;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    done += len;
                    // done * 100L is computed in long because done * 100 would overflow int once
                    // more than about 21 MB had been read. For example, done 8192 of total 16384
                    // gives 50.
                    int percent = total > 0 ? (int) (done * 100L / total) : -1;
                    // A message is posted only when the whole percent changes, so a download sends
                    // at most 101 progress messages however small the read chunks are.
                    if (handler != null && total > 0 && percent != lastPercent) {
                        lastPercent = percent;
                        Message msg = handler.obtainMessage(DOWNLOAD_PROGRESS, done, total);
                        handler.sendMessage(msg);
                    }
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partly written file is deleted, so a caller never finds a
            // truncated file at path.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 有读写存储权限（Android 10 起不再需要）时直接执行 runnable；否则先申请，同意后再执行
     */
    public static void checkPermissions(Activity activity, Runnable runnable) {
        boolean granted = true;
        for (String permission : STORAGE_PERMISSIONS) {
            // Every permission in the list must be granted; one missing permission is enough to
            // trigger a request.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // From Android 10 (Q) on, the task runs without asking, whatever the check above found.
        if (granted || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            runnable.run();
        } else if (activity instanceof FragmentActivity) {
            PermissionFragment fragment = new PermissionFragment();
            fragment.runnable = runnable;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, PermissionFragment.class.getName()).commitNowAllowingStateLoss();
        } else {
            // Here the task is not run. The outcome arrives in the activity's own
            // onRequestPermissionsResult with request code 0.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 0);
        }
    }

    /**
     * 无界面的 Fragment，申请存储权限，同意后执行 runnable
     */
    public static class PermissionFragment extends Fragment {
        /**
         * The runnable is kept only in memory. A fragment that the system recreates, for example
         * after a configuration change, starts with null.
         */
        private Runnable runnable;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment has no task to run, so it removes itself instead of asking for
            // permissions.
            if (runnable == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(STORAGE_PERMISSIONS, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result array, as when the request is cancelled, counts as denied, so the
            // task does not run.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                runnable.run();
            } else {
                ToastManager.getInstance().show("缺少存储权限，无法下载");
            }
            // The fragment removes itself after either outcome, so each checkPermissions call
            // leaves no fragment behind.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
