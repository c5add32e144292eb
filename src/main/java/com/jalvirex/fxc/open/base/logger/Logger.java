package com.jalvirex.fxc.open.base.logger;

import com.jalvirex.fxc.open.base.tools.MyLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account module's log, written through MyLogger (and so switched with it).
 */
public class Logger {

    private static final String TAG = "TKOpen";

    public static void i(String message) {
        MyLogger.i(TAG, message);
    }

    public static void i(String message, Throwable e) {
        MyLogger.i(TAG, message + "\n" + android.util.Log.getStackTraceString(e));
    }

    public static void e(String message) {
        MyLogger.e(TAG, message);
    }

    public static void e(String message, Throwable e) {
        MyLogger.e(TAG, message + "\n" + android.util.Log.getStackTraceString(e));
    }

    /**
     * Logs JSON text indented, or as it is when it is no JSON.
     */
    public static void json(String json) {
        String text = json;
        try {
            String trimmed = json.trim();
            text = trimmed.startsWith("[") ? new JSONArray(trimmed).toString(2) : new JSONObject(trimmed).toString(2);
        } catch (JSONException | NullPointerException e) {
            // not JSON: logged as it is
        }
        MyLogger.d(TAG, text);
    }
}
