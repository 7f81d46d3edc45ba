/*
 * Computes the same lowercase 32-hex MD5 of UTF-8 text as the other MD5 helper, building the hex
 * with Character.forDigit. A null input throws NullPointerException.
 */
package com.ralvador.app.pairing.old.tools.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密（请求签名用）
 */
public class MD5Util {

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制
     */
    public static String getEncryptDataByMD5(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The high nibble comes first. For byte 0xAB (-85), the arithmetic shift gives -6,
                // and masking with 0xf gives 10 ('a'); the low nibble is 11 ('b'), so the output
                // is "ab".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
