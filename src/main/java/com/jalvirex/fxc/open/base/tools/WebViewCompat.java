/*
 * Routes WebView work to either the Android system WebView or the Tencent X5 WebView, picking the
 * one that the framework's MyWebView class extends. It also copies the WebView's cookies into
 * NetWorkService's cookie store. Methods that take a View check isTencentX5WebView or
 * isSystemWebView and cast the View to that engine's WebView class. The X5 clients are created
 * through reflection from class names. If that fails, the stack trace is printed and the method
 * returns null. syncCookie gets cookies from the URL's jsessionid or from the WebView cookie jar,
 * merges them over the cookie already stored, and saves the result.
 */
package com.jalvirex.fxc.open.base.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.http.CookieUtils;
import com.android.thinkive.framework.view.MyWebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalvirex.fxc.open.base.ErrorPageWebViewClient;
import com.jalvirex.fxc.open.base.OpenWebViewClient;

import java.util.LinkedHashMap;

/**
 * webview和tencent webview自适应切换
 *
 */
public class WebViewCompat {

    private static final String TAG = "WebViewCompat2";


    /**
     * On the system WebView the flag is applied only from API 19. On X5 it is applied at any API
     * level. When neither engine matches, nothing is changed.
     */
    public static void setWebContentsDebuggingEnabled(boolean isEnableForDebug){
        if(isSystemWebView()) {
            if (Build.VERSION.SDK_INT >= 19) {
                WebView.setWebContentsDebuggingEnabled(isEnableForDebug);
            }
        }else if(isTencentX5WebView()){
            com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(isEnableForDebug);
        }
    }


    /**
     * Returns the client that was installed, or null when neither engine matches. In the X5 branch
     * it also returns null when loading or constructing the class throws.
     */
    public static ErrorPageWebViewClient setWebViewClient(View webView, Activity activity, boolean isEnableAuth){
        if(isTencentX5WebView()) {
            Object object = null;
            try {
                // The class is loaded by name and built with its (Context, boolean) constructor.
                // The activity is passed as the Context.
                Class clazz = Class.forName("com.jalvirex.fxc.open.base.OpenWebViewClientX5");
                object =  clazz.getConstructor(Context.class, boolean.class).newInstance(activity, isEnableAuth);
                // The client is installed only if it is an X5 WebViewClient. The object is still
                // returned either way.
                if (object instanceof WebViewClient){
                    ((com.tencent.smtt.sdk.WebView)webView).setWebViewClient((WebViewClient)object);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return (ErrorPageWebViewClient)object;
        }else if(isSystemWebView()){
            OpenWebViewClient webViewClient = new OpenWebViewClient(activity, isEnableAuth);
            ((WebView)webView).setWebViewClient(webViewClient);
            return webViewClient;
        }
        return null;
    }

    /**
     * Only the X5 branch creates a client. The system branch just logs and returns null.
     */
    public static ErrorPageWebViewClient setWebChromeClient(View webView, Activity activity){
        if(isTencentX5WebView()){
            Object object = null;
            try {
                Class clazz = Class.forName("com.jalvirex.fxc.open.base.OpenWebChromeClientX5");
                // The View is cast to MyWebView so it matches the (Context, MyWebView)
                // constructor.
                object =  clazz.getConstructor(Context.class, MyWebView.class).newInstance(activity, (MyWebView)webView);
                if (object instanceof WebChromeClient){
                    ((com.tencent.smtt.sdk.WebView)webView).setWebChromeClient((WebChromeClient)object);
                }
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return (ErrorPageWebViewClient)object;
        }else if(isSystemWebView()){
            Log.e(TAG , "setWebChromeClient by sysWebView");
        }
        return null;
    }

    public static void evaluateJavascript( View webView, String jsString){
        if(isTencentX5WebView()) {
            ((com.tencent.smtt.sdk.WebView)webView).evaluateJavascript(jsString,null);
        }  else if(isSystemWebView()){
            //API 19以下使用loadUrl方式
            if (Build.VERSION.SDK_INT >= 19) {
                ((WebView)webView).evaluateJavascript(jsString,null);
            } else {
                ((WebView)webView).loadUrl(jsString,null);
            }
        }
    }


    /**
     * On either engine, the sync manager is created and synced before getCookie reads the URL's
     * cookies. Returns null when neither engine matches.
     */
    public static String getWebViewCookie(String serverUrl, Context context){
        String cookie = null;
        if (isSystemWebView()) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieSyncManager.sync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookie = cookieManager.getCookie(serverUrl);
            Log.e(TAG,"sync cookie from system CookieManager");
        } else if (isTencentX5WebView()) {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context).sync();
            cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(serverUrl);
            Log.e(TAG,"sync cookie from tencent CookieManager");
        }

        return cookie;
    }

    public static boolean isSystemWebView(){
        // True when MyWebView is, or extends, android.webkit.WebView.
        return WebView.class.isAssignableFrom(MyWebView.class);
    }

    public static boolean isTencentX5WebView(){
        boolean isX5 = false;
        try{
            Class clazz = Class.forName("com.tencent.smtt.sdk.WebView");
            // If the X5 class cannot be loaded, the exception is swallowed and the method returns
            // false.
            isX5 = clazz.isAssignableFrom(MyWebView.class);
        } catch ( Exception e ) {
            // X5内核不存在时视为非X5
        }

        return isX5;
    }


    /**
     * 如果获取到的cookie不为空，与已有cookie合并后存入NetWorkService中
     *
     * @param serverUrl 需要设置cookie的url
     */
    public static void syncCookie(Context context, String serverUrl) {
        // Stays null when no cookie is found. In that case nothing is written to NetWorkService.
        LinkedHashMap<String, String> cookie = null;
        if(serverUrl == null){
            return;
        }
        if(serverUrl.contains("jsessionid=")){
            // 从url中截取jsessionid
            try{
                // Adding 11 skips the length of "jsessionid=", so index points at the first
                // character of the id.
                int index = serverUrl.indexOf("jsessionid=") + 11;
                // The value ends at the first "?" after it (at the next "&" when it is a query
                // parameter), or at the end of the string when there is none.
                int endIndex  = serverUrl.indexOf(serverUrl.lastIndexOf("?", index) < 0 ? "?" : "&", index);
                // If no delimiter follows, the id runs to the end. For example, "a;jsessionid=XY"
                // gives "XY".
                if(endIndex <= -1){
                    endIndex = serverUrl.length();
                }
                String jsessionid = serverUrl.substring(index,endIndex);
                cookie = new LinkedHashMap<>();
                cookie.put("JSESSIONID",jsessionid);
            }catch ( Exception e ){
                e.printStackTrace();
            }

        }else{
            String cookieStr = getWebViewCookie(serverUrl, context);
            Log.e(TAG, "serverUrl == " + serverUrl + "cookie == " + cookieStr);
            // An empty or null WebView cookie leaves cookie null, so the stored cookie is not
            // touched.
            if(!TextUtils.isEmpty(cookieStr)){
                cookie = formatCookieStrToMap(null ,cookieStr);
            }
        }

        if(cookie != null){
            String formerCookie = NetWorkService.getInstance().getCookie(serverUrl);
            if(!TextUtils.isEmpty(formerCookie)){
                // New values are put over the parsed stored cookie. For example, stored "A=1; B=2"
                // plus new B=3 gives A=1, B=3, with A still first.
                LinkedHashMap<String, String> cookieMap = CookieUtils.formatCookieStrToMap(null,formerCookie);
                cookieMap.putAll(cookie);
                cookie = cookieMap;
            }
            String cookieStr = CookieUtils.formatCookieMapToStr(cookie);
            NetWorkService.getInstance().setCookie(serverUrl,cookieStr);
        }
    }

    /**
     * 格式化cookie key=value集合
     *
     * @param cookie    需要要附加到已有集合总的cookie
     * @param cookieStr 需要格式化的cookie字符串
     * @return 格式化后的cookie集合
     */
    public static LinkedHashMap<String, String> formatCookieStrToMap(LinkedHashMap<String, String> cookie, String cookieStr) {
        // Each piece split on ";" becomes one entry. A later piece with the same name replaces the
        // earlier value but keeps its position.
        String[] cookieArray = cookieStr.split(";");
        if (cookie == null) {
            cookie = new LinkedHashMap<String, String>();
        }
        for (int i = 0; i < cookieArray.length; i++) {
            String tempCookie = cookieArray[i];
            String tempCookieArray[] = tempCookie.split("=");
            if (tempCookieArray.length >= 2) {
                // The name is trimmed. The value is everything after the first "=", untrimmed, so
                // "k=a=b" maps k to "a=b".
                cookie.put(tempCookieArray[0].trim(), tempCookie.substring(tempCookie.indexOf("=") + 1));
            } else {
                // A piece with no value, such as "flag" or "k=", maps its trimmed name to null.
                cookie.put(tempCookieArray[0].trim(), null);
            }
        }
        return cookie;
    }

}
