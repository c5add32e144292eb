package com.android.thinkive.framework.util;

import java.security.MessageDigest;

/**
 * Digests of the framework.
 */
public class EncryptUtil {

    /**
     * @return the MD5 of text's UTF-8 bytes, as 32 lower-case hex digits
     */
    public static String encryptToMD5(String text) {
        try {
            return encryptToMD5((text == null ? "" : text).getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String encryptToMD5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
