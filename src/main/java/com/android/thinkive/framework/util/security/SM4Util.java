package com.android.thinkive.framework.util.security;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * @name SM4加解密算法工具类（包含SM4/ECB/PKCS7Padding、SM4/ECB/NoPadding、SM4/CBC/PKCS7Padding、SM4/CBC/NoPadding）
 * @description 支持明文，base64字符串解密、明文加密，base64字符串转换
 */
public class SM4Util {
    static {
        // Runs once when the class loads, before any method of this class is used.
        Security.addProvider(new BouncyCastleProvider());
        Security.setProperty("crypto.policy", "unlimited");
    }

    /**
     * SM4解密模式，4种
     */
    public enum SM4Mode {
        /**
         * SM4/ECB/PKCS7Padding
         */
        ECB_Padding,
        /**
         * SM4/ECB/NoPadding
         */
        ECB_NoPadding,
        /**
         * SM4/CBC/PKCS7Padding
         */
        CBC_Padding,
        /**
         * SM4/CBC/NoPadding
         */
        CBC_NoPadding
    }

    /**
     * sm4 Base64字符串转换成string明文
     *
     * @param key sm4 key
     * @param str sm4 base64String，需要解码的字符串
     * @param mode {@link  SM4Mode}
     * @return 解密后的字符串
     */
    public static String stringWithSM4DecryptString(String key, String str, SM4Mode mode) {
        // The key doubles as the IV in this overload, so CBC modes use the same 16 bytes for both.
        return stringWithSM4DecryptString(key, key, str, mode);
    }

    /**
     * sm4 Base64字符串转换成data明文
     *
     * @param key sm4 key
     * @param str sm4 base64String，需要解码的字符串
     * @param mode {@link SM4Mode}
     * @return 解密后的byte[]
     */
    public static byte[] dataWithSM4DecryptString(String key, String str, SM4Mode mode) {
        // The key doubles as the IV, as in the string overload above.
        return dataWithSM4DecryptString(key, key, str, mode);
    }

    /**
     * sm4 将加密后的data解密
     *
     * @param key sm4 key
     * @param data sm4 data，需要解码的byte[]
     * @param mode {@link SM4Mode}
     * @return 解密后的byte[]
     */
    public static byte[] dataWithSM4DecryptData(String key, byte[] data, SM4Mode mode) {
        // The key doubles as the IV, as in the string overloads above.
        return dataWithSM4DecryptData(key, key, data, mode);
    }

    /**
     * sm4 Base64字符串转换成string明文
     *
     * @param key sm4 key
     * @param iv iv向量
     * @param str sm4 base64String，需要解码的字符串
     * @param mode {@link SM4Mode}
     * @return 解密后的字符串
     */
    public static String stringWithSM4DecryptString(
            String key, String iv, String str, SM4Mode mode) {
        // Empty key or input gives "", and so does any exception below, so callers cannot tell a
        // failed decryption from empty plaintext.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(str)) return "";
        try {
            byte[] output = dataWithSM4DecryptString(key, iv, str, mode);
            // trim() strips leading and trailing chars up to U+0020, which includes any NUL bytes
            // left in the decrypted output.
            return new String(output, "UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * sm4 Base64字符串转换成data明文
     *
     * @param key sm4 key
     * @param iv iv向量
     * @param str sm4 base64String，需要解码的字符串
     * @param mode {@link SM4Mode}
     * @return 解密后的byte[]
     */
    public static byte[] dataWithSM4DecryptString(String key, String iv, String str, SM4Mode mode) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(str)) return new byte[0];
        try {
            // Base64.DEFAULT decoding accepts the line breaks that Base64.DEFAULT encoding
            // inserts.
            return dataWithSM4DecryptData(
                    key,
                    iv,
                    Base64.decode(stringToBytes(str, "UTF-8"), Base64.DEFAULT),
                    mode);
        } catch (Exception e) {

        }
        return new byte[0];
    }

    /**
     * sm4 将加密后的data解密
     *
     * @param key sm4 key
     * @param iv iv向量
     * @param data sm4 data，需要解码的byte[]
     * @param mode {@link SM4Mode}
     * @return 解密后的byte[]
     */
    public static byte[] dataWithSM4DecryptData(String key, String iv, byte[] data, SM4Mode mode) {
        if (TextUtils.isEmpty(key) || data == null || data.length <= 0) return new byte[0];
        try {
            // An empty IV falls back to the key before either is resized, so both end up as the
            // same 16 bytes.
            iv = TextUtils.isEmpty(iv) ? key : iv;
            // Keys are forced to 16 bytes: "abc" becomes "abc" plus 13 NUL chars, and longer keys
            // are cut to their first 16 bytes.
            key = assign(key, 16);
            iv = assign(iv, 16);
            return dataWithSM4DecryptData(
                    stringToBytes(key, "UTF-8"), stringToBytes(iv, "UTF-8"), data, mode);
        } catch (Exception e) {

        }
        return new byte[0];
    }

    /**
     * sm4 将加密后的data解密
     *
     * @param bys sm4 key
     * @param iv iv向量
     * @param bytes sm4 data，需要解码的byte[]
     * @param mode {@link SM4Mode}
     * @return 解密后的byte[]
     */
    public static byte[] dataWithSM4DecryptData(byte[] bys, byte[] iv, byte[] bytes, SM4Mode mode) {
        // A null or empty IV is allowed and replaced by the key bytes; a null or empty key or
        // input is not and returns an empty array.
        if (bys == null || bys.length <= 0 || bytes == null || bytes.length <= 0) return new byte[0];
        try {
            if (iv == null || iv.length == 0) {
                iv = bys;
            }
            if (mode == SM4Mode.ECB_Padding) {
                SM4_Context context = new SM4_Context();
                context.isPadding = true;
                // Every decryption branch sets mode 0 and pairs it with sm4_setkey_dec; the
                // encryption branches use 1 and sm4_setkey_enc.
                context.mode = 0;

                SM4 sm4 = new SM4();
                sm4.sm4_setkey_dec(context, bys);
                // The final 0 argument is passed the same way in all four branches of both
                // directions.
                byte[] decrypted = sm4.sm4_crypt_ecb(context, bytes, 0);
                return decrypted;
            }
            if (mode == SM4Mode.ECB_NoPadding) {
                SM4_Context context = new SM4_Context();
                context.isPadding = false;
                context.mode = 0;

                SM4 sm4 = new SM4();
                sm4.sm4_setkey_dec(context, bys);
                byte[] decrypted = sm4.sm4_crypt_ecb(context, bytes, 0);
                return decrypted;
            }
            if (mode == SM4Mode.CBC_Padding) {
                SM4_Context context = new SM4_Context();
                context.isPadding = true;
                context.mode = 0;

                SM4 sm4 = new SM4();
                sm4.sm4_setkey_dec(context, bys);
                byte[] decrypted = sm4.sm4_crypt_cbc(context, iv, bytes, 0);
                return decrypted;
            }
            if (mode == SM4Mode.CBC_NoPadding) {
                SM4_Context context = new SM4_Context();
                context.isPadding = false;
                context.mode = 0;

                SM4 sm4 = new SM4();
                sm4.sm4_setkey_dec(context, bys);
                byte[] decrypted = sm4.sm4_crypt_cbc(context, iv, bytes, 0);
                return decrypted;
            }
        } catch (Exception e) {

        }
        // Reached when mode is null or an exception is thrown, so the result is an empty array in
        // both cases.
        return new byte[0];
    }

    /**
     * sm4 明文转换成 Base64字符串
     *
     * @param key sm4 key
     * @param str sm4 明文，需要加密的字符串
     * @param mode {@link SM4Mode}
     * @return 加密后的字符串
     */
    public static String stringWithSM4EncryptString(String key, String str, SM4Mode mode) {
        // The key doubles as the IV, so decryption must also use the key-only overload or pass the
        // key as the IV.
        return stringWithSM4EncryptString(key, key, str, mode);
    }

    /**
     * sm4 明文转换成 Base64字符串
     *
     * @param key sm4 key
     * @param iv iv向量
     * @param str sm4 明文，需要加密的字符串
     * @param mode {@link SM4Mode}
     * @return 加密后的字符串
     */
    public static String stringWithSM4EncryptString(
            String key, String iv, String str, SM4Mode mode) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(str)) return "";
        try {
            byte[] output = dataWithSM4EncryptString(key, iv, str, mode);
            // Base64.DEFAULT wraps output every 76 chars, which the next line removes to give one
            // unbroken line.
            String resStr = Base64.encodeToString(output, Base64.DEFAULT);
            resStr = resStr.replace("\r", "").replace("\n", "");
            return resStr;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * sm4 Data转换成data加密数据
     *
     * @param key sm4 key
     * @param iv iv向量
     * @param str sm4 明文，需要加密的字符串
     * @param mode {@link SM4Mode}
     * @return 加密后的byte[]
     */
    public static byte[] dataWithSM4EncryptString(String key, String iv, String str, SM4Mode mode) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(str)) return new byte[0];
        try {
            // Plaintext is encoded as UTF-8; the decrypt-to-string path decodes with the same
            // charset.
            return dataWithSM4EncryptData(key, iv, stringToBytes(str, "UTF-8"), mode);
        } catch (Exception e) {

        }
        return new byte[0];
    }

    /**
     * sm4 Data转换成data加密数据
     *
     * @param key sm4 key
     * @param iv iv向量
     * @param data sm4 明文，需要加密的byte[]
     * @param mode {@link SM4Mode}
     * @return 加密后的byte[]
     */
    public static byte[] dataWithSM4EncryptData(String key, String iv, byte[] data, SM4Mode mode) {
        if (TextUtils.isEmpty(key) || data == null || data.length <= 0) return new byte[0];
        try {
            // Same IV fallback and 16-byte resizing as the decryption path, which both directions
            // need in order to match.
            iv = TextUtils.isEmpty(iv) ? key : iv;
            key = assign(key, 16);
            iv = assign(iv, 16);
            return dataWithSM4EncryptData(
                    stringToBytes(key, "UTF-8"), stringToBytes(iv, "UTF-8"), data, mode);

        } catch (Exception e) {

        }
        return new byte[0];
    }

    /**
     * sm4 Data转换成data加密数据
     *
     * @param bys sm4 key
     * @param iv iv向量
     * @param bytes sm4 明文，需要加密的byte[]
     * @param mode {@link SM4Mode}
     * @return 加密后的byte[]
     */
    public static byte[] dataWithSM4EncryptData(byte[] bys, byte[] iv, byte[] bytes, SM4Mode mode) {
        if (bys == null || bys.length <= 0 || bytes == null || bytes.length <= 0) return new byte[0];
        try {
            if (iv == null || iv.length == 0) {
                iv = bys;
            }
            if (mode == SM4Mode.ECB_Padding) {
                SM4_Context context = new SM4_Context();
                context.isPadding = true;
                // Encryption uses mode 1 with sm4_setkey_enc; decryption uses mode 0 with
                // sm4_setkey_dec.
                context.mode = 1;

                SM4 sm4 = new SM4();
                sm4.sm4_setkey_enc(context, bys);
                byte[] encrypted = sm4.sm4_crypt_ecb(context, bytes, 0);
                return encrypted;
            }
            if (mode == SM4Mode.ECB_NoPadding) {
                SM4_Context context = new SM4_Context();
                context.isPadding = false;
                context.mode = 1;

                SM4 sm4 = new SM4();
                sm4.sm4_setkey_enc(context, bys);
                byte[] encrypted = sm4.sm4_crypt_ecb(context, bytes, 0);
                return encrypted;
            }
            if (mode == SM4Mode.CBC_Padding) {
                SM4_Context context = new SM4_Context();
                context.isPadding = true;
                context.mode = 1;

                SM4 sm4 = new SM4();
                sm4.sm4_setkey_enc(context, bys);
                byte[] encrypted = sm4.sm4_crypt_cbc(context, iv, bytes, 0);
                return encrypted;
            }
            if (mode == SM4Mode.CBC_NoPadding) {
                SM4_Context context = new SM4_Context();
                context.isPadding = false;
                context.mode = 1;

                SM4 sm4 = new SM4();
                sm4.sm4_setkey_enc(context, bys);
                byte[] encrypted = sm4.sm4_crypt_cbc(context, iv, bytes, 0);
                return encrypted;
            }
        } catch (Exception e) {

        }
        return new byte[0];
    }

    // 不够补零补齐
    private static String assign(String message, int alignLength) {
        // Length is measured in UTF-8 bytes, not chars; each appended "\0" adds exactly one byte.
        byte[] bytes = SM4Util.stringToBytes(message, "UTF-8");
        int byteLenght = bytes.length;
        for (int i = byteLenght; i < alignLength; i++) {
            message += "\0";
        }
        // Only reached for inputs over alignLength bytes; shorter ones were already filled out by
        // the loop.
        if (byteLenght > alignLength) {
            byte[] buf = new byte[alignLength];
            System.arraycopy(bytes, 0, buf, 0, alignLength);
            message = SM4Util.bytesToString(buf, "UTF-8");
        }
        return message;
    }

    /**
     * 字符串 转 byte[] (用指定编码)
     *
     * @param str 待转换的字符串
     * @param charsetName 编码，为空时用默认编码
     * @return 转换后的byte[]，失败时为空数组
     */
    public static byte[] stringToBytes(String str, String charsetName) {

        if (TextUtils.isEmpty(str)) {

            return new byte[0];
        }
        try {

            // Any encoding failure, such as an unknown charset name, gives an empty array instead
            // of an exception.
            return TextUtils.isEmpty(charsetName) ? str.getBytes() : str.getBytes(charsetName);
        } catch (Exception e) {

        }
        return new byte[0];
    }

    /**
     * byte[] 转字符串 (用指定编码)
     *
     * @param data 待转换的byte[]
     * @param charsetName 编码，为空时用默认编码
     * @return 转换后的字符串，失败时为空字符串
     */
    public static String bytesToString(byte[] data, String charsetName) {

        if (data == null || data.length <= 0) {

            return "";
        }
        try {
            // An unknown charset name gives "" rather than an exception.
            return TextUtils.isEmpty(charsetName) ? new String(data) : new String(data, charsetName);
        } catch (Exception e) {

        }
        return "";
    }
}
