package com.jalvirex.adf.core.state;

/**
 * Flags of the running app that its parts read.
 */
public class RuntimeFlags {

    /** True while the app runs in the background; SMSObserver makes no query then. */
    public static boolean inactive;
}
