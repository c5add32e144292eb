// Stand-in for the X5 web core's HttpAuthHandler, over Android's own (see com.tencent.smtt.sdk.WebViewClient).
package com.tencent.smtt.export.external.interfaces;

public interface HttpAuthHandler {

    void proceed(String username, String password);
    void cancel();
}
