package com.jalvirex.fxc.open.base.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links a page opens outside the web view: a url that is no http(s)/file/javascript page (tel:,
 * mailto:, sms:, an app's scheme) goes to the app that handles it.
 */
public class WebViewUtils {

    /**
     * @return true when the url was handed to another app (or nothing handles it), so the web view
     * must not load it
     */
    public static boolean handleOverrideUrlLoading(Context context, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")
                || url.startsWith("javascript:") || url.startsWith("about:")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyLogger.e("no app for " + url);
        }
        return true;
    }
}
