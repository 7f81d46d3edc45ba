/*
 * Encodes a byte array as standard Base64 text on a single line, with no line breaks, using the
 * Android Base64 class.
 */
package com.ralvador.app.pairing.old.tools;

import android.util.Base64;

/**
 * Base64 编码
 */
public class AbBase64 {

    /**
     * 标准 Base64，不换行
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
