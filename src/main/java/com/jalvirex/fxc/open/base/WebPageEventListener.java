package com.jalvirex.fxc.open.base;

import android.view.View;

/**
 * The account page's load events, its error page's links and its chrome events.
 */
public interface WebPageEventListener {

    void onPageStarted(View webView, String url);

    void onPageFinished(View webView, String url);

    void onError(View webView, int errorCode, String description, String failingUrl);

    void onErrorPageBack(View webView);

    void onReload(View webView);

    void onUrlLoading(View webView, String url);

    void onProgressChanged(int newProgress);

    void onReceivedTitle(String title);
}
