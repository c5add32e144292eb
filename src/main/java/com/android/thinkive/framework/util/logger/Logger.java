package com.android.thinkive.framework.util.logger;

import com.android.thinkive.framework.util.Log;

/**
 * Log entries with an attached value or exception, written through the framework's Log.
 */
public class Logger {

    public static void d(String msg, Object value) {
        Log.d(msg + value);
    }

    public static void i(String msg) {
        Log.i(msg);
    }

    public static void i(String msg, Throwable tr) {
        Log.i(msg + ": " + android.util.Log.getStackTraceString(tr));
    }
}
