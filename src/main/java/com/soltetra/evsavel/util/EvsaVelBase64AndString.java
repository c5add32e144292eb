package com.soltetra.evsavel.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of UTF-8 text and back. Text that is not Base64 comes back unchanged.
 */
public class EvsaVelBase64AndString {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String getBase64(String str) {
        return str == null ? null : Base64.encodeToString(str.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String getFromBase64(String str) {
        if (str == null) return null;
        try {
            return new String(Base64.decode(str, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return str;
        }
    }
}
