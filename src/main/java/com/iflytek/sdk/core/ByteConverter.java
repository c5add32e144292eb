/*
 * Turns raw bytes into 16-bit values, using the platform's native byte order unless told
 * otherwise. bytesToShortArray splits a buffer into two-byte pairs and passes each to
 * bytesToShort, which hands the native-order flag to bytesToShortWithOrder.
 */
package com.iflytek.sdk.core;

import java.nio.ByteOrder;

public class ByteConverter {
    public static ByteConverter instance;

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static ByteConverter getInstance() {
        if (instance == null) {
            instance = new ByteConverter();
        }
        return instance;
    }

    public boolean isBigEndian() {
        return ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    }

    /**
     * With reverseOrder true the first byte ends up most significant, otherwise the last one does,
     * so {0x01, 0x02} gives 258 or 513; zero or one byte is also accepted.
     */
    public short bytesToShortWithOrder(byte[] byteArray, boolean reverseOrder) {
        if (byteArray == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        if (byteArray.length > 2) {
            throw new IllegalArgumentException("byte array size > 2 !");
        }
        short r = 0;
        if (reverseOrder) {
            for (int i = 0; i < byteArray.length; i++) {
                r <<= 8;
                // Masking stops a negative byte from sign-extending over the bits already shifted
                // in.
                r |= (byteArray[i] & 0x00ff);
            }
        } else {
            for (int i = byteArray.length - 1; i >= 0; i--) {
                r <<= 8;
                r |= (byteArray[i] & 0x00ff);
            }
        }
        return r;
    }

    public short bytesToShort(byte[] byteArray) {
        return bytesToShortWithOrder(byteArray, isBigEndian());
    }

    public short[] bytesToShortArray(byte[] byteArray) {
        // An odd trailing byte is dropped, since the length is divided down to whole pairs.
        short[] shortArray = new short[byteArray.length / 2];
        for (int i = 0; i < shortArray.length; i++) {
            byte[] shortBuf = new byte[2];
            for (int j = 0; j < 2; j++) {
                shortBuf[j] = byteArray[(i * 2) + j];
            }
            shortArray[i] = bytesToShort(shortBuf);
        }
        return shortArray;
    }
}
