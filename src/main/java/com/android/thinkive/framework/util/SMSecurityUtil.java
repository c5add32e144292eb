package com.android.thinkive.framework.util;

import org.bouncycastle.crypto.digests.SM3Digest;

import java.nio.charset.Charset;

/**
 * SM3 digests (GB/T 32905).
 */
public class SMSecurityUtil {

    /**
     * @return the SM3 digest of text's UTF-8 bytes, as 64 lower-case hex digits
     */
    public static String SM3Digest(String text) {
        byte[] in = (text == null ? "" : text).getBytes(Charset.forName("UTF-8"));
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        StringBuilder sb = new StringBuilder();
        for (byte b : out) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
