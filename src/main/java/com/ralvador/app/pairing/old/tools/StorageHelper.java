/*
 * Picks download folders for documents and installer packages under an "iyxcCache" root, creates
 * them, and publishes their paths in two static fields. The fields stay null until init runs,
 * either directly or through the first getInstance, which uses the application context.
 */
package com.ralvador.app.pairing.old.tools;

import android.content.Context;
import android.os.Environment;

import com.ralvador.app.pairing.old.base.MyApplication;

import java.io.File;

/**
 * 下载目录：文档放在 手机存储/iyxcCache/word，安装包放在 手机存储/iyxcCache/apk
 */
public class StorageHelper {
    private static StorageHelper instance;

    /**
     * 文档（协议、模板、附件）下载目录
     */
    public static String sCurDir;
    /**
     * 安装包下载目录
     */
    public static String sCurDirApk;

    private StorageHelper() {
    }

    /**
     * 建好目录；外部存储不可用时退到应用自己的文件目录
     */
    public static void init(Context context) {
        File root = new File(Environment.getExternalStorageDirectory(), "iyxcCache");
        // When external storage is not mounted, the root moves to the app's internal files
        // directory.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(context.getFilesDir(), "iyxcCache");
        }
        File word = new File(root, "word");
        File apk = new File(root, "apk");
        // The mkdirs results are not checked; mkdirs also returns false when the directory already
        // exists.
        word.mkdirs();
        apk.mkdirs();
        sCurDir = word.getPath();
        sCurDirApk = apk.getPath();
        // instance is set last, so getInstance after any init skips a second initialisation.
        instance = new StorageHelper();
    }

    public static StorageHelper getInstance() {
        if (instance == null) {
            init(MyApplication.getInstance());
        }
        return instance;
    }
}
