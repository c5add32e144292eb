// Stand-in for the X5 web core's SslError, over Android's own (see com.tencent.smtt.sdk.WebViewClient).
package com.tencent.smtt.export.external.interfaces;

public interface SslError {

    int getPrimaryError();
    String getUrl();
}
