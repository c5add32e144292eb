package com.android.thinkive.framework.util;

/**
 * Framework constants.
 */
public class Constant {

    /**
     * Key (16 bytes, AES-128) of the values MemoryStorage keeps encrypted in memory.
     */
    public static final String AES_KEY = "tkMemoryStorage0";
}
