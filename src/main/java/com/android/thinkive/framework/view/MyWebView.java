package com.android.thinkive.framework.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.js.H5CallBackManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.OnPluginMessageListener;
import com.android.thinkive.framework.util.Log;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The framework's web view, which shows the app's pages. Its page calls the app through the
 * JavaScript object {@link #JS_INTERFACE_NAME}: {@code sendMessage(json)} hands the page's
 * message ({"funcNo": ..., ...}) to MessageManager and returns the handler's reply; with
 * "isJsCallBack":"1" the later answer comes back as {@code javascript:callMessage(...)}.
 * {@code callBack(name, json)} answers a message that native code sent the page.
 */
public class MyWebView extends WebView {

    public static final String JS_INTERFACE_NAME = "TkJsBridge";

    private final List<UrlLoadListener> mUrlLoadListeners = new CopyOnWriteArrayList<UrlLoadListener>();
    private final H5CallBackManager mH5CallBackManager = new H5CallBackManager();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnPluginMessageListener mOnPluginMessageListener;
    private WrapperTkWebChromeClient mWrapperChromeClient;
    private volatile boolean mIsLoadComplete;
    private boolean mSupportWebPullrefresh;
    private boolean mIsPersistence;
    private String mUrlPrefix;
    private View mLoadErrorView;
    private String mLoadErrorImage;
    private View mLoadingView;
    private String mStatusColor;
    private String mStatusStyle;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new TkWebViewClient());
        setWrapperChromeClient(new WrapperTkWebChromeClient(getContext(), this));
        addJavascriptInterface(new JsInterface(), JS_INTERFACE_NAME);
    }

    /**
     * The page's entry into the app.
     */
    public class JsInterface {

        @JavascriptInterface
        public String sendMessage(String param) {
            JSONObject json;
            try {
                json = new JSONObject(param);
            } catch (JSONException e) {
                Log.e("page message is not JSON: " + param);
                return MessageManager.getInstance().buildMessageReturn(-1, "参数不是JSON", null);
            }
            final AppMessage msg = new AppMessage(json.optString("moduleName"), json.optInt("funcNo"), json);
            msg.setSourceModule(json.optString("sourceModule"));
            msg.setFlowNo(json.optInt("flowNo"));
            msg.setWebView(MyWebView.this);
            Context context = getContext();
            msg.setCurActivity(context instanceof Activity ? (Activity) context
                    : JalvirexInitializer.getInstance().getCurActivity());
            if ("1".equals(json.optString("isJsCallBack"))) {
                msg.setIsJsCallBack("1");
                msg.setCallBack(new ICallBack() {
                    @Override
                    public void callback(String result) {
                        callMessage(msg, result);
                    }
                });
            }
            return MessageManager.getInstance(context).sendMessage(msg);
        }

        @JavascriptInterface
        public void callBack(String name, String param) {
            mH5CallBackManager.callBack(name, param);
        }
    }

    /**
     * Answers the page's message later: callMessage(result + funcNo and flowNo of the message).
     */
    private void callMessage(AppMessage msg, String result) {
        JSONObject json;
        try {
            json = new JSONObject(TextUtils.isEmpty(result) ? "{}" : result);
            json.put("funcNo", msg.getMsgId());
            json.put("flowNo", msg.getFlowNo());
        } catch (JSONException e) {
            Log.e("answer is not JSON: " + result);
            return;
        }
        final String url = "javascript:callMessage(" + json + ")";
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    public interface UrlLoadListener {
        void onComplete();
    }

    public void addUrlLoadListener(UrlLoadListener listener) {
        if (listener != null && !mUrlLoadListeners.contains(listener)) {
            mUrlLoadListeners.add(listener);
        }
    }

    public void removeUrlLoadListener(UrlLoadListener listener) {
        mUrlLoadListeners.remove(listener);
    }

    public boolean isLoadComplete() {
        return mIsLoadComplete;
    }

    /**
     * Marking the page loaded hides the loading view and tells the url-load listeners.
     */
    public void setIsLoadComplete(boolean isLoadComplete) {
        boolean wasComplete = mIsLoadComplete;
        mIsLoadComplete = isLoadComplete;
        if (isLoadComplete && !wasComplete) {
            setLoadingViewVisibily(View.GONE);
            for (UrlLoadListener listener : mUrlLoadListeners) {
                listener.onComplete();
            }
        }
    }

    public OnPluginMessageListener getOnPluginMessageListener() {
        return mOnPluginMessageListener;
    }

    public void setOnPluginMessageListener(OnPluginMessageListener listener) {
        mOnPluginMessageListener = listener;
    }

    public WrapperTkWebChromeClient getWrapperChromeClient() {
        return mWrapperChromeClient;
    }

    public void setWrapperChromeClient(WrapperTkWebChromeClient chromeClient) {
        mWrapperChromeClient = chromeClient;
        setWebChromeClient(chromeClient);
    }

    public H5CallBackManager getH5CallBackManager() {
        return mH5CallBackManager;
    }

    public String getUrlPrefix() {
        return mUrlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        mUrlPrefix = urlPrefix;
    }

    public boolean isSupportWebPullrefresh() {
        return mSupportWebPullrefresh;
    }

    public void setSupportWebPullrefresh(boolean supportWebPullrefresh) {
        mSupportWebPullrefresh = supportWebPullrefresh;
    }

    /**
     * A persistent web view is kept when WebViewManager is asked to release it.
     */
    public boolean isPersistence() {
        return mIsPersistence;
    }

    public void setIsPersistence(boolean isPersistence) {
        mIsPersistence = isPersistence;
    }

    public View getLoadErrorView() {
        return mLoadErrorView;
    }

    public void setLoadErrorView(View loadErrorView) {
        mLoadErrorView = loadErrorView;
    }

    public String getLoadErrorImage() {
        return mLoadErrorImage;
    }

    public void setLoadErrorImage(String loadErrorImage) {
        mLoadErrorImage = loadErrorImage;
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
    }

    public void setLoadingViewVisibily(int visibility) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(visibility);
        }
    }

    public String getStatusColor() {
        return mStatusColor;
    }

    public void setStatusColor(String statusColor) {
        mStatusColor = statusColor;
    }

    public String getStatusStyle() {
        return mStatusStyle;
    }

    public void setStatusStyle(String statusStyle) {
        mStatusStyle = statusStyle;
    }
}
