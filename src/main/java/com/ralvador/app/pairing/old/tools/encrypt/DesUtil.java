/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text; unlike AesUtil, failures propagate to the caller as exceptions.
 */
package com.ralvador.app.pairing.old.tools.encrypt;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {

    public static String decrypt(String datasource, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec uses only the first eight UTF-8 bytes of the password and throws if there are
        // fewer than eight.
        DESKeySpec dks = new DESKeySpec(password.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        // CBC加密需要传入IvParameterSpec
        IvParameterSpec iv = new IvParameterSpec(password.getBytes("UTF-8"));
        // The same password bytes also act as the IV, which for DES CBC is one eight-byte block,
        // so the password has to encode to exactly eight bytes and must match the one used by
        // encrypt.
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] bytes = Base64Utils.decode(datasource);
        byte[] decrypted = cipher.doFinal(bytes);
        // Decryption reverses encrypt step by step: Base64 to bytes, CBC decryption with the same
        // key and IV, then UTF-8 text; a wrong password usually shows up as a padding exception
        // from doFinal.
        return new String(decrypted,"UTF-8");
    }

    public static String encrypt(String datasource, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec dks = new DESKeySpec(password.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        // CBC加密需要传入IvParameterSpec
        IvParameterSpec iv = new IvParameterSpec(password.getBytes("UTF-8"));
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] bytes = datasource.getBytes("UTF-8");
        byte[] encrypted = cipher.doFinal(bytes);
        return new String(Base64Utils.encode(encrypted));
    }

}
