package com.android.thinkive.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.thinkive.framework.view.MyWebView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the app's web views: one kept per name (so a screen that comes back finds its page
 * as it left it) or a new one, loads their urls and shows a loading dialog while a page loads.
 */
public class WebViewManager {

    private static final WebViewManager INSTANCE = new WebViewManager();

    private final Map<String, MyWebView> mWebViews = new ConcurrentHashMap<String, MyWebView>();
    private final Map<MyWebView, ProgressDialog> mProgressDialogs = new WeakHashMap<MyWebView, ProgressDialog>();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * The web view kept under the name, made (on the application context) when there is none.
     */
    public synchronized MyWebView getWebView(String name) {
        MyWebView webView = mWebViews.get(name);
        if (webView == null) {
            webView = getNewWebView(JalvirexInitializer.getInstance().getContext());
            mWebViews.put(name, webView);
        }
        return webView;
    }

    public MyWebView getNewWebView(Context context) {
        return new MyWebView(context);
    }

    /**
     * Drops the web view from the kept ones and destroys it, unless it is persistent.
     */
    public synchronized void releaseWebView(MyWebView webView) {
        if (webView == null || webView.isPersistence()) {
            return;
        }
        mWebViews.values().remove(webView);
        closeLoadProgressDialog(webView);
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }

    /**
     * Loads the url ahead of time in the web view kept under the name, so the screen that shows
     * it later finds the page loaded; a persistent one outlives releaseWebView.
     */
    public void preLoad(String url, String name, boolean isPersistence) {
        MyWebView webView = getWebView(name);
        webView.setIsPersistence(isPersistence);
        doUrlLoad(webView, url);
    }

    public void doUrlLoad(MyWebView webView, String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        webView.setUrlPrefix(splitUrl(url)[0]);
        webView.loadUrl(url);
    }

    public void showLoadProgressDialog(Activity activity, MyWebView webView) {
        if (activity == null || activity.isFinishing() || webView == null) {
            return;
        }
        closeLoadProgressDialog(webView);
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.setCancelable(true);
        dialog.show();
        mProgressDialogs.put(webView, dialog);
    }

    public void closeLoadProgressDialog(MyWebView webView) {
        ProgressDialog dialog = mProgressDialogs.remove(webView);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // its window went with its screen
            }
        }
    }

    /**
     * @return the url's part before the first "?" and, when there is one, the part after it
     */
    public String[] splitUrl(String url) {
        return url.split("\\?", 2);
    }
}
