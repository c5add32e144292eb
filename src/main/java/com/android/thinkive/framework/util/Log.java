package com.android.thinkive.framework.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The framework's log: writes through android.util.Log under one tag while isDebug is on;
 * errors are always written.
 */
public class Log {

    private static final String TAG = "TKFramework";

    public static boolean isDebug = true;

    /**
     * Also log every message that goes through MessageService (needs isDebug).
     */
    public static boolean isTkMessageLog = false;

    public static void v(String msg) {
        if (isDebug) {
            android.util.Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            android.util.Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            android.util.Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            android.util.Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        android.util.Log.e(TAG, String.valueOf(msg), tr);
    }

    /**
     * Logs JSON text indented; other text as it is.
     */
    public static void json(String json) {
        if (!isDebug || json == null) {
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (Exception ignore) {
        }
        d(text);
    }
}
