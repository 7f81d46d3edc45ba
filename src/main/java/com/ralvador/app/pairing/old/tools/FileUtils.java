/*
 * Resolves a picked Uri to a local path and decides from the file suffix whether a URL points to
 * an image.
 */
package com.ralvador.app.pairing.old.tools;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * Each suffix is lower case, because URLs are lowercased before the comparison.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    public static String getPathFromUri(Context context, Uri uri) {
        return GetFilePathFromUri.getFileAbsolutePath(context, uri);
    }

    /**
     * 按后缀判断地址是不是图片（忽略 ? 后的参数和大小写）
     */
    public static boolean isImageUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String path = url.toLowerCase(Locale.ROOT);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        for (String suffix : IMAGE_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
