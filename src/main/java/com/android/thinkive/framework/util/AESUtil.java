package com.android.thinkive.framework.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5 padding) of the values the framework keeps encrypted.
 */
public class AESUtil {

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    /**
     * @param data Base64 text of the encrypted bytes
     */
    public static String decrypt(String data, String key) throws Exception {
        return new String(decrypt(Base64.decode(data, Base64.DEFAULT), key.getBytes("UTF-8")), "UTF-8");
    }

    private static byte[] crypt(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
