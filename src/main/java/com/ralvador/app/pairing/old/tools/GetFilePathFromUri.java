/*
 * Turns a Uri returned by a file picker into a local file path. A file-scheme Uri, or one without
 * a scheme, gives its own path. A content Uri is copied into the cache subfolder "uri" under its
 * display name, made safe by AndroidUtil.getApkName, and the copy's path is returned.
 */
package com.ralvador.app.pairing.old.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择文件返回的 Uri 转成本地文件路径
 */
public class GetFilePathFromUri {

    /**
     * file:// 直接取路径；content:// 的内容复制到应用缓存目录（保留原文件名）后返回副本路径。
     * 读不到时返回 null。
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri with no scheme is treated as a plain path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Schemes other than file and content, such as http, are not read and give null.
            return null;
        }
        String name = queryDisplayName(context, uri);
        if (StringUtils.isEmpty(name)) {
            // When the provider reports no name, the current time in milliseconds is used as the
            // file name.
            name = System.currentTimeMillis() + "";
        }
        File dir = new File(context.getCacheDir(), "uri");
        dir.mkdirs();
        // The name is made file-system safe. Because the same name always gives the same file, a
        // second pick of a file with that name overwrites the earlier copy.
        File file = new File(dir, AndroidUtil.getApkName(name));
        try (InputStream is = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(file)) {
            if (is == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            // The copy's path is returned only after all bytes are copied; any I/O error goes to
            // the catch block and gives null.
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String queryDisplayName(Context context, Uri uri) {
        // Only the DISPLAY_NAME column is asked for, so the name is read from column 0.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the query returns no row or fails, the last segment of the Uri is used as the name.
        return uri.getLastPathSegment();
    }
}
