// Stand-in for the X5 web core's CookieManager: Android's own cookie store.
package com.tencent.smtt.sdk;

public class CookieManager {

    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public String getCookie(String url) {
        return android.webkit.CookieManager.getInstance().getCookie(url);
    }
}
