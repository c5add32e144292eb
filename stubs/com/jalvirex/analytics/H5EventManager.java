// Stand-in for the analytics service's page-event collector (com.jalvirex.analytics), which
// can't be had: it collects nothing.
package com.jalvirex.analytics;

import com.tencent.smtt.sdk.WebView;

public class H5EventManager {

    public void setWebView(WebView webView) {
    }

    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
    }
}
