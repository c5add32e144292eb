/*
 * Holds one process-wide level value, starting at 1, read through getLevel.
 */
package com.iflytek.sdk.core;

public class SessionState {

    public static int level = 1;

    public static int getLevel() {
        return level;
    }

}
