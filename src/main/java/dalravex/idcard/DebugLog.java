package dalravex.idcard;

import android.util.Log;

/**
 * Log of the ID-card SDK, written while IDCardManager.setUseLog(true) is on (the default).
 */
class DebugLog {
    private static final String TAG = "dalravex.idcard";

    static void w(String message) {
        if (IDCardManager.getInstance().isUseLog()) Log.w(TAG, message);
    }
}
