package dalravex.bankcard;

import android.util.Log;

/**
 * Log of the bank-card SDK, written while BankManager.setUseLog(true) is on.
 */
class DebugLog {
    private static final String TAG = "dalravex.bankcard";

    static void e(String message) {
        if (BankManager.getInstance().isUseLog()) Log.e(TAG, message);
    }

    static void d(String message) {
        if (BankManager.getInstance().isUseLog()) Log.d(TAG, message);
    }

    static void i(String message) {
        if (BankManager.getInstance().isUseLog()) Log.i(TAG, message);
    }
}
