package com.jalvirex.fxc.open.base;

/**
 * A web view client or chrome client that reports the page's events (and its error page's
 * back/reload links) to one listener.
 */
public interface ErrorPageWebViewClient {

    void setWebPageEventListener(WebPageEventListener webPageEventListener);
}
