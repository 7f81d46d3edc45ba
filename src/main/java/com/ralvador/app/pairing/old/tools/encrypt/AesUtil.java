/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text; both methods catch any failure, print its stack trace and return null.
 */
package com.ralvador.app.pairing.old.tools.encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密算法
 */
public class AesUtil {

    private static final String algorithm = "AES/ECB/PKCS5Padding";

    /**
     * aes加密
     */
    public static String encryptStrWithAes(String str, String key) {
        String result = null;
        try {
            // The key string's bytes, in the platform default charset, are the AES key itself, so
            // the key must encode to 16, 24 or 32 bytes or init throws and the method returns
            // null.
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
            byte[] encode = Base64Utils.encode(encrypted);
            result = new String(encode, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            return null;
        }
        // Removes every CR and LF so the Base64 result stays on one line even if the encoder wraps
        // its output.
        return result.replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");
    }

    /**
     * aes解密
     */
    public static String decryptStrWithAes(String encrypted, String key) {
        String decString = null;
        try {
            byte[] raw = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] encryptedBytes = Base64Utils.decode(encrypted);
            byte[] original = cipher.doFinal(encryptedBytes);
            decString = new String(original, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decString;
    }
}
