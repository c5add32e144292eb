/*
 * WebViewClient that logs page events and forwards them first to an optional listener and then to
 * TKOpenPluginManager's static hooks. On a load error it replaces the page with a local error page
 * from the configured directory: nowifi.html when there is no network, 404.html otherwise. In
 * full-screen mode the status bar height is added to the error page URL as padding.
 * shouldOverrideUrlLoading catches certain markers in the URL, which come from those error pages,
 * and turns them into back or reload events.
 */
package com.jalvirex.fxc.open.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.WebViewUtils;

public class OpenWebViewClient extends WebViewClient implements ErrorPageWebViewClient {

    private WebPageEventListener webPageEventListener;
    private Context mContext;
    /**
     * Status bar height in dp, and 0 when the client is not full screen; it is sent to the error
     * pages as the paddingTop query.
     */
    private int statusBarHeight = 0;

    public OpenWebViewClient(Context context, boolean isFullScreen) {
        mContext = context;
        if (isFullScreen) {
            // For example, a 48 px status bar at density 2.0 becomes 24, and the error page gets
            // paddingTop=24px.
            statusBarHeight = (int) ScreenUtil.pxToDp(context, StatusBarUtil.getStatusBarHeight(context));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MyLogger.e("asos2", "onPageFinished == " + url);
        super.onPageFinished(view, url);
        if (webPageEventListener != null) {
            // The listener is told before the plugin manager, and the same order holds in every
            // forwarding method here.
            webPageEventListener.onPageFinished(view, url);
        }
        TKOpenPluginManager.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MyLogger.e("asos2", "onPageStarted == " + url);
        super.onPageStarted(view, url, favicon);
        if (webPageEventListener != null) {
            webPageEventListener.onPageStarted(view, url);
        }
        TKOpenPluginManager.onPageStarted(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (webPageEventListener != null) {
            webPageEventListener.onError(view, errorCode, description, failingUrl);
        }
        TKOpenPluginManager.onError(view, errorCode, description, failingUrl);

        String errorString = "web页面异常了：";
        // An error code that is not listed leaves only the prefix in the logged message.
        switch (errorCode) {
            case ERROR_CONNECT:
                errorString += "Failed to connect to the server";
                break;
            case ERROR_FILE_NOT_FOUND:
                errorString += "File not found";
                break;
            case ERROR_HOST_LOOKUP:
                errorString += "Server or proxy hostname lookup failed";
                break;
            case ERROR_UNKNOWN:
                errorString += "Generic error";
                break;
            case ERROR_IO:
                errorString += "Failed to read or write to the server";
                break;
            case ERROR_TIMEOUT:
                errorString += "Connection timed out";
                break;
        }
        MyLogger.e(errorString);
        // The page choice depends on connectivity at the moment of the error; if loading throws,
        // the error is printed and the failed page stays.
        String path = TKOpenPluginConfig.getErrorViewDir();
        try {
            if (!NetWorkUtil.isNetworkConnected(mContext)) {
                view.loadUrl(path + "/nowifi.html?paddingTop=" + statusBarHeight + "px");
            } else {
                view.loadUrl(path + "/404.html?paddingTop=" + statusBarHeight + "px");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass is called only after the error page load has been started.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MyLogger.e("asos2", "shouldOverrideUrlLoading == " + url);
        if (url.contains("javascripts:void(0)")) {
            return true;
        } else if (WebViewUtils.handleOverrideUrlLoading(mContext, url)) {
            return true;
        } else if (url.contains("fxc_kh_error_back") || url.contains("tk_web_error_back")) {
            if (webPageEventListener != null) {
                webPageEventListener.onErrorPageBack(view);
            }
            TKOpenPluginManager.onErrorPageBack(view);
            return true;
        } else if (url.contains("fxc_kh_error_reload") || url.contains("tk_web_error_reload")) {
            if (webPageEventListener != null) {
                webPageEventListener.onReload(view);
            }
            TKOpenPluginManager.onReload(view);
            return true;
        } else {
            if (webPageEventListener != null) {
                webPageEventListener.onUrlLoading(view, url);
            }
            TKOpenPluginManager.onUrlLoading(view, url);
        }
        // Reached only after an unmatched URL has been reported, so the WebView loads it in the
        // usual way.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void setWebPageEventListener(WebPageEventListener webPageEventListener) {
        this.webPageEventListener = webPageEventListener;
    }

}
