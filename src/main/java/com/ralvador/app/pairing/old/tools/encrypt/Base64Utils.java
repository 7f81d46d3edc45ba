/*
 * Wraps android.util.Base64. Encoding uses NO_WRAP and gives one unbroken line; decoding uses
 * DEFAULT, accepts line breaks, and throws IllegalArgumentException on bad input.
 */
package com.ralvador.app.pairing.old.tools.encrypt;

import android.util.Base64;

/**
 * Base64 编解码（AES/DES 加密结果的文本形式）
 */
public class Base64Utils {

    /**
     * 标准 Base64，不换行
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * 解码标准 Base64（可带换行）
     */
    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
