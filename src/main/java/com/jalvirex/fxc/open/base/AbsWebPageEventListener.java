package com.jalvirex.fxc.open.base;

import android.view.View;

/**
 * A WebPageEventListener that ignores every event; subclasses override the ones they need.
 */
public abstract class AbsWebPageEventListener implements WebPageEventListener {

    @Override
    public void onPageStarted(View webView, String url) {
    }

    @Override
    public void onPageFinished(View webView, String url) {
    }

    @Override
    public void onError(View webView, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onErrorPageBack(View webView) {
    }

    @Override
    public void onReload(View webView) {
    }

    @Override
    public void onUrlLoading(View webView, String url) {
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    @Override
    public void onReceivedTitle(String title) {
    }
}
