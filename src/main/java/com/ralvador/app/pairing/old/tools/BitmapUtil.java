/*
 * Decodes a Base64 image string into a Bitmap, first removing a data-URI prefix if one is present.
 */
package com.ralvador.app.pairing.old.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Bitmap 工具
 */
public class BitmapUtil {

    /**
     * Base64 图片（可带 "data:image/png;base64," 前缀）转 Bitmap，解不出时返回 null
     */
    public static Bitmap stringToBitmap(String string, BitmapFactory.Options options) {
        if (StringUtils.isEmpty(string)) {
            return null;
        }
        String data = string;
        // Everything up to and including "base64," is dropped. For example,
        // "data:image/png;base64,AAAA" becomes "AAAA".
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a supported image, so null comes
            // back in that case as well.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
