package com.android.thinkive.framework.util;

import java.util.Arrays;

/**
 * Array parts.
 */
public class ArrayUtil {

    /**
     * length bytes of data from offset.
     */
    public static byte[] cutArray(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }
}
