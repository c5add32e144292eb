// Stand-in for the X5 web core's WebResourceRequest, over Android's own (see com.tencent.smtt.sdk.WebViewClient).
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {

    Uri getUrl();
    boolean isForMainFrame();
}
