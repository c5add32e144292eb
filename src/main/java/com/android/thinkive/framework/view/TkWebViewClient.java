package com.android.thinkive.framework.view;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.hybrid.WebViewUrlDispatcher;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.TkGlobalInterceptor;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalvirex.analytics.H5EventManager;

import java.util.HashMap;
import java.util.Map;

public class TkWebViewClient extends WebViewClient {
    /**
     * Optional delegate set through setMyWebViewClient; while it is null, each callback runs only
     * the behavior defined here and in the superclass.
     */
    private WebViewClient mMyWebViewClient;
    /**
     * Stays null if the constructor's creation attempt throws, so every use below sits inside a
     * catch of Throwable.
     */
    private H5EventManager h5EventManager;

    public TkWebViewClient() {
        // Any Throwable from creating the analytics manager is swallowed, so building the client
        // never fails because of it.
        try {
            h5EventManager = new H5EventManager();
        } catch (Throwable t) {
        }
    }

    /**
     * May be called at any time; each callback reads the field when it runs, and passing null
     * restores the built-in URL handling.
     */
    public void setMyWebViewClient(WebViewClient webViewClient) {
        mMyWebViewClient = webViewClient;
    }

    @Override
    public void onDetectedBlankScreen(String s, int i) {
        super.onDetectedBlankScreen(s, i);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onDetectedBlankScreen(s, i);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Clears the view's load-complete flag at the start of each page load.
        if (view instanceof MyWebView) {
            ((MyWebView) view).setIsLoadComplete(false);
        }
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onPageFinished(view, url);
        }

        try{
            // If the constructor left the field null, the resulting NullPointerException is caught
            // here along with any other failure.
            h5EventManager.setWebView(view);
        } catch (Throwable t){

        }

        // Only MyWebView instances have a progress dialog and the pull-refresh setting, so plain
        // WebViews skip this block.
        if (view instanceof MyWebView) {
            MyWebView myWebView = (MyWebView) view;
            WebViewManager.getInstance().closeLoadProgressDialog(myWebView);
            // 判断页面是否支持下拉刷新
            if(myWebView.isSupportWebPullrefresh()){
                // 添加下拉刷新的js脚本
                myWebView.evaluateJavascript("document.body.ontouchstart = document.body.ontouchmove = function(e) {\n" +
                        "    var ev = e || window.event;\n" +
                        "    var target = ev.target || ev.srcElement;\n" +
                        "    while (target) {\n" +
                        "        if (target.scrollTop > 0) {\n" +
                        "            window.location.href=\"tkpulldownfresh://1\";\n" +
                        "            return;\n" +
                        "        }\n" +
                        "        target = target.parentElement;\n" +
                        "    }\n" +
                        "    window.location.href=\"tkpulldownfresh://0\";\n" +
                        "};",null);
            }
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onPageCommitVisible(view, url);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);

        // Cancels the load on every SSL error before the delegate runs, so the delegate receives a
        // handler that has already been cancelled.
        handler.cancel();
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onScaleChanged(view, oldScale, newScale);
        }

        try {
            h5EventManager.onScaleChanged(view, oldScale, newScale);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
        // The delegate can only consume the navigation here; if it returns false, the superclass
        // decides.
        if (mMyWebViewClient != null) {
            if (mMyWebViewClient.shouldOverrideUrlLoading(view, webResourceRequest)) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, webResourceRequest);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("执行了：TkWebViewClient.shouldOverrideUrlLoading，url：" + url);
        if (mMyWebViewClient != null) {
            return mMyWebViewClient.shouldOverrideUrlLoading(view, url);
        }
        //如果是打电话
        if (url.startsWith("tel:")) {
            try {
                // Opens the dialer with the number filled in rather than placing the call; the
                // new-task flag lets startActivity work from a non-Activity context.
                Intent intent = new Intent("android.intent.action.DIAL",
                        Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(view.getContext(), "该设备不支持拨打电话功能",
                        Toast.LENGTH_LONG).show();
            }
            return true;
        } else if(url.startsWith("tkpulldownfresh://")){
            String value = url.replace("tkpulldownfresh://","");
            TkCallbackManager.getInstance().excute("tkpulldownfresh",value);
            return true;
        } else if (url.startsWith("https://wx.tenpay.com")) {
            // Reloads the same URL with a Referer header taken from the "tkwx_referer" config
            // item, and returns true so the original navigation without that header is dropped.
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", ConfigManager.getInstance().getItemConfigValue("tkwx_referer"));
            view.loadUrl(url,extraHeaders);
            return true;
        } else if (url.startsWith("weixin://wap/pay?")) {
            try {
                // Hands the payment URL to whatever app handles it; if launching fails, the
                // WebView goes back one page instead of showing the unloadable URL.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                view.goBack();
            }

            return true;
        } else if (url.startsWith("jalvirex://")) {
            view.loadUrl(url.replace("jalvirex://", "file://"));
            return true;
        }else if(url.contains("javascripts:void(0)")){
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        Log.d("X5内核问题检测，执行了：TkWebViewClient.shouldInterceptRequest，webResourceRequest的Url："
                + webResourceRequest.getUrl().toString());
        // With a delegate present, its response is returned as is and the native dispatch below is
        // skipped.
        if (mMyWebViewClient != null) {
            return mMyWebViewClient.shouldInterceptRequest(webView, webResourceRequest);
        }

        // A non-null dispatcher response is served in place of the network or file load; null
        // falls through to the superclass.
        WebResourceResponse webResourceResponse = interceptRequest(webView, webResourceRequest.getUrl().toString());
        if (webResourceResponse != null) {
            return webResourceResponse;
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {
        Log.d("X5内核问题检测，执行了：TkWebViewClient.shouldInterceptRequest，webResourceRequest的Url："
                + webResourceRequest.getUrl().toString() + "，Bundle：" + bundle.toString());
        // Same flow as the two-argument overload, with the extra Bundle passed on to the delegate
        // or the superclass.
        if (mMyWebViewClient != null) {
            return mMyWebViewClient.shouldInterceptRequest(webView, webResourceRequest, bundle);
        }
        WebResourceResponse webResourceResponse = interceptRequest(webView, webResourceRequest.getUrl().toString());
        if (webResourceResponse != null) {
            return webResourceResponse;
        }
        return super.shouldInterceptRequest(webView, webResourceRequest, bundle);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        Log.d("X5内核问题检测，执行了：TkWebViewClient.shouldInterceptRequest，url：" + url);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.shouldInterceptRequest(webView, url);
        }

        // The native dispatch runs here whether or not a delegate is set.
        WebResourceResponse webResourceResponse = interceptRequest(webView, url);
        if (webResourceResponse != null) {
            return webResourceResponse;
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        if (mMyWebViewClient != null) {
            mMyWebViewClient.shouldOverrideKeyEvent(webView, keyEvent);
        }
        return super.shouldOverrideKeyEvent(webView, keyEvent);
    }

    /**
     * 执行了拦截请求的操作
     */
    private WebResourceResponse interceptRequest(WebView webView, String url) {
        int index = url.lastIndexOf("thinkivenative://");
        if (index > 1) {
            url = url.substring(index);
        }

        if (shouldIntercept(url)) {
            WebResourceResponse webResourceResponse = WebViewUrlDispatcher.getInstance().dispatchUrl(url);
            if (webResourceResponse != null) {
                return webResourceResponse;
            } else {
                // When the dispatcher has no response, null is returned, and the caller falls back
                // to the superclass, which loads the URL normally.
                Log.e("shouldInterceptRequest中，dispatchUrl返回为null，导致不拦截！！！当前url："+url);
            }
        }
        return null;
    }

    /**
     * 是否对请求进行拦截
     */
    private boolean shouldIntercept(String url) {
        // 对file协议和thinkivenative协议的url进行拦截
        return url.toLowerCase().startsWith("file://") || url.toLowerCase().startsWith("thinkivenative://");
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message message, Message message1) {
        // Pass-through callbacks from here on run the superclass first and then forward the same
        // arguments to the delegate.
        super.onTooManyRedirects(webView, message, message1);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onTooManyRedirects(webView, message, message1);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        super.onUnhandledKeyEvent(webView, keyEvent);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onUnhandledKeyEvent(webView, keyEvent);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String s, String s1, String s2) {
        super.onReceivedLoginRequest(webView, s, s1, s2);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onReceivedLoginRequest(webView, s, s1, s2);
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String s, String s1) {
        super.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        super.onReceivedClientCertRequest(webView, clientCertRequest);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onReceivedClientCertRequest(webView, clientCertRequest);
        }
    }

    @Override
    public void onLoadResource(WebView webView, String s) {
        super.onLoadResource(webView, s);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onLoadResource(webView, s);
        }
    }

    @Override
    public void onFormResubmission(WebView webView, Message message, Message message1) {
        super.onFormResubmission(webView, message, message1);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onFormResubmission(webView, message, message1);
        }
    }

    /**
     * android 6.0以上执行 android6.0以下不会调用
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        // Failed subresources such as images or scripts are ignored here; only a failed main
        // document changes the UI.
        if (request.isForMainFrame()) {
            // 判断是否为loadurl方式加载的file协议的html页面
            htmlErrorTip(request.getUrl().toString());
            // The error view is shown before the loading view is hidden, so the view does not
            // briefly show neither of them.
            loadErrorView(webView);
            closeLoading(webView);
        }
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onReceivedError(webView, request, error);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // On API 23 and above the request-object overload handles errors, so this return keeps the
        // toast and error view from appearing twice; the delegate is also not called from here on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
        // 判断是否为loadurl方式加载的file协议的html页面
        htmlErrorTip(failingUrl);
        loadErrorView(webView);
        closeLoading(webView);
        if (mMyWebViewClient != null) {
            mMyWebViewClient.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    /**
     * 加载失败页面显示
     */
    private void loadErrorView(WebView webView) {
        if (webView instanceof MyWebView) {
            MyWebView myWebView = (MyWebView) webView;
            // Does nothing unless the MyWebView has an error view assigned.
            if (myWebView.getLoadErrorView() != null) {
                myWebView.getLoadErrorView().setVisibility(View.VISIBLE);
                if (myWebView.getLoadErrorView() instanceof ImageView) {
                    ImageView imageView = (ImageView) myWebView.getLoadErrorView();
                    String imagePath = myWebView.getLoadErrorImage();
                    TkGlobalInterceptor.H50115LoadImageInterceptor interceptor = TkGlobalInterceptor.getH50115LoadImageInterceptor();
                    // Uses the global image interceptor only when one is registered and the view
                    // has a non-empty error image path; otherwise it falls back to the framework's
                    // bundled error drawable.
                    if (interceptor != null && !TextUtils.isEmpty(imagePath)) {
                        interceptor.loadFailedImage(imageView, imagePath);
                    } else {
                        imageView.setBackgroundResource(R.drawable.tk_framework_load_error);
                    }

                }
            }
        }
    }

    private void htmlErrorTip(String url) {
        // Reads "ErrorTipHtmlUrl" with an empty default, so no tip is shown unless the system
        // config defines it.
        String htmlUrlTipStr = ConfigManager.getInstance().getSystemConfigValue("ErrorTipHtmlUrl", "");
        if (!TextUtils.isEmpty(htmlUrlTipStr)) {
            // Splits on the literal pipe character. For example, "a.html||b.html" gives "a.html",
            // "", "b.html"; the empty item is skipped, and a failing URL containing "b.html"
            // matches.
            String[] items = htmlUrlTipStr.split("\\|");
            for (String item : items) {
                if (TextUtils.isEmpty(item)) continue;
                if (!url.contains(item)) continue;
                // The loop does not stop at the first match, so a URL that contains several
                // configured fragments shows one toast per fragment.
                Toast.makeText(
                        JalvirexInitializer.getInstance().getContext(),
                        "您更新的包文件可能存在缺失，请卸载应用后重新安装。",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void closeLoading(WebView webView) {
        if (webView instanceof MyWebView) {
            MyWebView myWebView = (MyWebView) webView;
            // Hides the MyWebView's loading view; other WebView types are left as they are.
            myWebView.setLoadingViewVisibily(View.GONE);
        }
    }
}
