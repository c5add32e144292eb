package com.jalvirex.fxc.open.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 form of {@link OpenWebViewClient}: hands the X5 web view's page events, errors and links to
 * it, so the page listener, TKOpenPluginManager and the local error pages work alike.
 */
public class OpenWebViewClientX5 extends WebViewClient implements ErrorPageWebViewClient {

    private final OpenWebViewClient client;

    public OpenWebViewClientX5(Context context, boolean isFullScreen) {
        client = new OpenWebViewClient(context, isFullScreen);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        client.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        client.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return client.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void setWebPageEventListener(WebPageEventListener webPageEventListener) {
        client.setWebPageEventListener(webPageEventListener);
    }
}
