// Stand-in for the X5 web core's WebView (com.tencent.smtt.sdk), which no registry serves:
// here it is Android's own WebView; the X5 clients below extend Android's, so pages load and
// JavaScript calls go through as with the system web view.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
