package dalravex.domUtils;

import android.util.Log;

/**
 * Log of the card-recognition SDK.
 */
public class LogUtils {
    private static final String TAG = "dalravex";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
