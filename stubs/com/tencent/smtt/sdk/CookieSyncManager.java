// Stand-in for the X5 web core's CookieSyncManager: Android's cookie store, flushed to disk.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {

    private static final CookieSyncManager INSTANCE = new CookieSyncManager();

    public static CookieSyncManager createInstance(Context context) {
        return INSTANCE;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
