package com.jalvirex.account.v4.android.tools.pdf;

import com.android.thinkive.framework.util.EncryptUtil;

/**
 * MD5 of a string (the cache name of a downloaded document).
 */
public class FileMd5Util {

    public static String MD5(String text) {
        return EncryptUtil.encryptToMD5(text);
    }
}
