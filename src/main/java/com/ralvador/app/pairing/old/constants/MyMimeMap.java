/*
 * Provides one static method that builds the extension-to-MIME table on demand; no shared instance
 * is cached.
 */
package com.ralvador.app.pairing.old.constants;

import java.util.HashMap;

/**
 * 文件后缀名（带点、小写）与 MIME 类型的对应表
 */
public class MyMimeMap {

    /**
     * Returns a new HashMap of 22 entries on each call, so a caller may change its copy freely.
     * Lookups need the exact key form: ".pdf" gives application/pdf, while "pdf" or ".PDF" gives
     * null.
     */
    public static HashMap<String, String> getMimeMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(".apk", "application/vnd.android.package-archive");
        map.put(".bmp", "image/bmp");
        map.put(".doc", "application/msword");
        map.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        map.put(".gif", "image/gif");
        // Both .htm and .html, and both .jpeg and .jpg, map to the same type.
        map.put(".htm", "text/html");
        map.put(".html", "text/html");
        map.put(".jpeg", "image/jpeg");
        map.put(".jpg", "image/jpeg");
        map.put(".mp3", "audio/x-mpeg");
        map.put(".mp4", "video/mp4");
        map.put(".pdf", "application/pdf");
        map.put(".png", "image/png");
        map.put(".ppt", "application/vnd.ms-powerpoint");
        map.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        map.put(".rar", "application/x-rar-compressed");
        map.put(".txt", "text/plain");
        map.put(".wps", "application/vnd.ms-works");
        map.put(".xls", "application/vnd.ms-excel");
        map.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        map.put(".xml", "text/xml");
        map.put(".zip", "application/zip");
        return map;
    }
}
