/*
 * Mutable state for one SM4 run: direction flag, 32 round-key slots, padding switch.
 */
package com.android.thinkive.framework.util.security;

public class SM4_Context {
    public int mode = 1;
    public long[] sk = new long[32];
    public boolean isPadding = true;
}
