// Stand-in for the X5 web core's CookieManager, which can't be had: the cookies are Android's own
// web view cookies.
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
