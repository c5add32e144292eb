package com.jalvirex.fxc.open.base.common;

import android.content.Context;
import android.webkit.CookieManager;
import android.widget.Toast;

/**
 * Small helpers of the account screens.
 */
public class Common {

    public static void tips(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The cookies the web view holds for the url ("a=1; b=2"), or null when it holds none.
     */
    public static String getWebViewCookieStrings(Context context, String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
