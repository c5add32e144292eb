/*
 * Hosts an H5 page in a web view that comes from WebViewManager, either looked up by name or
 * created new, inside a title container, an optional pull-to-refresh wrapper and an optional
 * load-error overlay. onCreate fixes the web view name, and createView then calls initWebView,
 * which picks the web view and wires its load listener, chrome client and plugin-message listener.
 * loadUrl either loads a page with a different prefix or, for the current page, turns the rest of
 * the URL into a 50113 message for the page; if loading is still in progress, that value is cached
 * and mLoadListener sends it on completion. The pull-refresh, error-view and cache flags must be
 * set before onCreate builds the views. onResume and onPause register and unregister the
 * "tkpulldownfresh" callback, and onDestroy detaches and possibly releases the web view.
 */
package com.android.thinkive.framework.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.compatible.TKFragmentActivity;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.js.H5CallBackManager;
import com.android.thinkive.framework.js.ICallBack;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.OnPluginMessageListener;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.ResourceUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.util.StatusBarUtil;
import com.android.thinkive.framework.view.BaseWebViewLinearlayout;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkPullRefreshLayoutImpl;
import com.android.thinkive.framework.view.WrapperTkWebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.jalvirex.framework.support.message.TkSendH5MsgHelper;
import com.jalvirex.framework.support.pullrefresh.TkPullRefreshLayout;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web view活动页
 */
public abstract class BaseWebActivityNew extends TKFragmentActivity {

    /**
     * Set in onCreate before createView, which uses it for every view it builds.
     */
    private Context mContext;
    private LinearLayout mWebLayout;
    private MyWebView mWebView;
    private View titleChildView;
    private BaseWebViewLinearlayout mRootLayout;
    private TkPullRefreshLayout mPullrefreshRoot;
    /**
     * Key passed to WebViewManager.getWebView when no new instance is requested.
     */
    private String mWebViewName;
    /**
     * When true, initWebView always asks for a new web view and releaseWebView releases it even
     * when the app is not exiting.
     */
    private boolean mDisableWebViewCache = false;
    /**
     * Path-and-query value from loadUrl that is waiting for the current page to finish loading.
     */
    private String mCacheUrl;//缓存url


    /**
     * Added in initWebView and removed in releaseWebView, so only the activity that currently
     * holds the web view receives completions.
     */
    private MyWebView.UrlLoadListener mLoadListener = new MyWebView.UrlLoadListener() {

        @Override
        public void onComplete() {
            // mCacheUrl is cleared after sending, so a cached target is delivered only once.
            if(!TextUtils.isEmpty(mCacheUrl)){
                Log.d("activity mCacheUrl = " + mCacheUrl);
                sendMessage50113(mCacheUrl);
                mCacheUrl = null;
            }
        }

    };

    /**是否开启下拉刷新*/
    private boolean isSupportWebPullrefresh;
    /**
     * Read only while createView and initWebView run, so it takes effect only when set before
     * onCreate's setContentView, for example in a subclass before super.onCreate.
     */
    public void setSupportWebPullrefresh(boolean supportWebPullrefresh) {
        isSupportWebPullrefresh = supportWebPullrefresh;
    }
    /**是否开启web加载异常显示默认异常View*/
    private boolean isSupportWebLoadErrorView = true;
    /**
     * Like the pull-refresh flag, this is read only in createView, so later changes do not add or
     * remove the error view.
     */
    public void setSupportWebLoadErrorView(boolean supportWebLoadErrorView) {
        isSupportWebLoadErrorView = supportWebLoadErrorView;
    }

    /**webClient  用于打开文件获取路径的回调处理   */
    WrapperTkWebChromeClient mWebChromeClient;
    /**  定义H5文件存储路径  */
    private static String mH5FilesSavePath;
    /**  打开文件获取路径的回调处理 requestCode  */
    private static final int INPUT_FILE_REQUEST_CODE = 4097;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Falls back to the class name when the subclass returns null or an empty name, so each
        // subclass still has a distinct key.
        mWebViewName = returnWebViewName();
        if (TextUtils.isEmpty(mWebViewName)) {
            mWebViewName = getClass().getName();
        }
        // The field is static, so each onCreate overwrites the path shared by all instances.
        mH5FilesSavePath = getFilesDir().getPath();

        // mWebView exists only after this call; earlier calls to methods that dereference it fail.
        setContentView(createView());
    }

    /**
     * Does nothing unless setLoadProgressBarEnable(true) was called.
     */
    private void showLoadProgressDialog() {
        if (loadProgressBarEnable) {
            WebViewManager.getInstance().showLoadProgressDialog(this, mWebView);
        }
    }

    private boolean loadProgressBarEnable = false;

    public void setLoadProgressBarEnable(boolean loadProgressBarEnable) {
        this.loadProgressBarEnable = loadProgressBarEnable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The instanceof test also rejects a null web view.
        if(getWebView() instanceof MyWebView){
            MyWebView webView = (MyWebView) getWebView();
            StatusBarUtil.setSystemBarColor(this,webView.getStatusColor(),webView.getStatusStyle());
        }
        // Registered on every resume and removed in onPause, so only the foreground activity
        // reacts. The string "1" disables pull refresh and any other string enables it; nothing
        // happens when no refresh layout was built.
        TkCallbackManager.getInstance().register("tkpulldownfresh", new TkCallbackManager.OnCallbackListener() {
            @Override
            public void onCallback(Object param1, Map param2) {
                if(param1 instanceof String && mPullrefreshRoot!=null){
                    if("1".equals(param1)){//web通知系统不支持下拉刷新
                        mPullrefreshRoot.setEnableRefresh(false);
                    }else{//web通知系统支持下拉刷新
                        mPullrefreshRoot.setEnableRefresh(true);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        TkCallbackManager.getInstance().unRegister("tkpulldownfresh");
        super.onPause();
    }

    /**
     * 设置H5页面背景颜色
     */
    private String rootBgColor;
    /**
     * Empty input is ignored. The color is stored even when views are missing, so initWebView can
     * apply it later. Color.parseColor throws IllegalArgumentException for a string it can't
     * parse.
     */
    public void setRootBgColor(String bgColor){
        if(!TextUtils.isEmpty(bgColor)){
            rootBgColor = bgColor;
            if(mWebLayout!=null && mWebView!=null){
                mWebLayout.setBackgroundColor(Color.parseColor(bgColor));
                mWebView.setBackgroundColor(Color.parseColor(bgColor));

                // The new ColorDrawable gets alpha 0, so the web view's own background is fully
                // transparent and mWebLayout's color shows behind it.
                ViewCompat.setBackground(mWebView, new ColorDrawable(Color.parseColor(bgColor)));
                mWebView.getBackground().setAlpha(0);
            }
        }
    }

    /**
     * Unlike the String overload, this value is not stored, so a call made before the views exist
     * is lost.
     */
    public void setRootBgColor(int color){
        if(mWebLayout!=null && mWebView!=null){
            mWebLayout.setBackgroundColor(color);
            mWebView.setBackgroundColor(color);

            ViewCompat.setBackground(mWebView, new ColorDrawable(color));
            mWebView.getBackground().setAlpha(0);
        }
    }

    public LinearLayout getWebParentLayout() {
        return mWebLayout;
    }

    /**
     * Detaching from the parent lets another activity attach the same instance, and removing both
     * listeners drops callbacks that refer to this activity. Any exception, including a null web
     * view, is caught and only printed.
     */
    protected void releaseWebView(){
        try {
            ViewParent parent = mWebView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.removeUrlLoadListener(mLoadListener);
            mWebView.setOnPluginMessageListener(null);

            // The web view is released only when the app is exiting or caching is disabled;
            // otherwise it is just detached.
            if (JalvirexInitializer.isExit() || mDisableWebViewCache) {
                WebViewManager.getInstance().releaseWebView(mWebView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放webview资源
        releaseWebView();
    }

    @Override
    @Deprecated
    protected boolean enableStatusBarColor() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the file-chooser request code goes to the chrome client; every other code goes to
        // the superclass.
        switch (requestCode) {
            //上传文件获取路径的回调
            case INPUT_FILE_REQUEST_CODE:
                //当 requestCode 为 INPUT_FILE_REQUEST_CODE，调用 mWebChromeClient 的 onActivityResult 方法
                if (null != mWebChromeClient) {
                    mWebChromeClient.onActivityResult(requestCode, resultCode, intent);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private View mLoadErrorView;

    private View createView() {
        mRootLayout = new BaseWebViewLinearlayout(mContext);
        // The root fits system windows only when the config value is exactly "true" and
        // enableStatusBarColor returns true.
        if ("true".equals(ConfigManager.getInstance().getSystemConfigValue("statusBarSteepEnable","false")) && enableStatusBarColor()) {//沉浸式状态栏设置
            mRootLayout.setFitsSystemWindows(true);
        }
        mRootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mRootLayout.setBackgroundColor(Color.WHITE);

        mWebLayout = new LinearLayout(mContext);
        mWebLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWebLayout.setOrientation(LinearLayout.VERTICAL);
        mWebLayout.setBackgroundColor(Color.WHITE);

        //title容器，用于添加titlebar
        mTitleBar = new FrameLayout(mContext);
        mTitleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Must run before the web view is added below; the title container already exists, so a
        // pending titleChildView can be attached next.
        initWebView();
        mWebLayout.addView(mTitleBar);
        if (titleChildView != null) {
            mTitleBar.addView(titleChildView);
        }

        // Stacks the web view (or its refresh wrapper) and the error view, with the error view
        // added last so it draws on top.
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mWebLayout.addView(frameLayout);

        if(isSupportWebPullrefresh){//是否开启WEB下拉刷新机制
            // Pulling reloads the current page and shows the web view's loading view again.
            mPullrefreshRoot = TkPullRefreshLayoutImpl.getRefreshLayout(mContext, new TkPullRefreshLayoutImpl.IRefreshListener() {
                @Override
                public void onRefresh() {
                    mWebView.reload();
                    mWebView.setLoadingViewVisibily(View.VISIBLE);//下拉时显示loading
                }
            });
            ((RelativeLayout)mPullrefreshRoot.findViewById(R.id.ll_web_root)).addView(mWebView);
            frameLayout.addView(mPullrefreshRoot);
        }else{
            frameLayout.addView(mWebView);
        }

        if (isSupportWebLoadErrorView) {//是否开启web加载异常显示默认异常View
            /**
             * 设置web加载异常的View
             * BaseWebActivity默认实现onCreateLoadErrorView()方法，若需要自定义错误界面，重写此方法即可
             */
            if (mLoadErrorView == null) {
                mLoadErrorView = onCreateLoadErrorView(LayoutInflater.from(mContext));
            }
            if (mLoadErrorView != null && mLoadErrorView.getParent() == null) {
                frameLayout.addView(mLoadErrorView);
                // Starts hidden; the web view gets a reference so it can show the view when
                // loading fails.
                mLoadErrorView.setVisibility(View.GONE);
                mWebView.setLoadErrorView(mLoadErrorView);
            }
        }
        mRootLayout.addView(mWebLayout);
        return mRootLayout;
    }


    @TargetApi(16)
    private void initWebView() {
        // Order of choice: the mDisableWebViewCache field wins; otherwise the
        // "disableWebViewCache" config value decides. Boolean.parseBoolean is case-insensitive, so
        // "TRUE" gives a new web view, while "yes", "false" or no value gives the named one.
        String disableWebViewCache = ConfigManager.getInstance().getSystemConfigValue("disableWebViewCache");
        if (mDisableWebViewCache) {
            mWebView = WebViewManager.getInstance().getNewWebView(this);//禁用webview缓存
        } else if (!TextUtils.isEmpty(disableWebViewCache)) {
            Boolean disableWebViewCacheBoolean = Boolean.parseBoolean(disableWebViewCache);
            if (disableWebViewCacheBoolean) {
                mWebView = WebViewManager.getInstance().getNewWebView(this);
            } else {
                mWebView = WebViewManager.getInstance().getWebView(mWebViewName);
            }
        } else {
            mWebView = WebViewManager.getInstance().getWebView(mWebViewName);
        }
        mWebView.setSupportWebPullrefresh(isSupportWebPullrefresh);//是否开启WEB下拉刷新机制
        mWebView.addUrlLoadListener(mLoadListener);
        // The anonymous subclass copies each received page title into mWebviewTitle.
        mWebChromeClient = new WrapperTkWebChromeClient(mContext, mWebView){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                mWebviewTitle=title;
            }
        };
        mWebChromeClient.setContext(this);
        mWebView.setWrapperChromeClient(mWebChromeClient);
        // Remote debugging is turned on only when "isDebug" is exactly "true". The call is static,
        // so it is not tied to this web view.
        if ("true".equals(ConfigManager.getInstance().getSystemConfigValue("isDebug"))) {
            Log.d("@@@@打开js调试");
            // 4.4及以上开启WebView远程调试
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } else {
            System.out.println("@@@@未打开js调试");
        }

        // Applies a color stored by setRootBgColor(String) before the views existed; mWebLayout
        // and mWebView are both set by now, and a null value is skipped by the empty check.
        setRootBgColor(rootBgColor);
        //给插件设置监听
        mWebView.setOnPluginMessageListener(new OnPluginMessageListener() {
            @Override
            public void onMessage(final AppMessage msg) {
                // Subclasses can return false from onPlugMessageIsToH5 to keep a message from
                // reaching the page.
                if(onPlugMessageIsToH5(msg.getMsgId(),msg)){
                    //发送消息给H5
                    ICallBack back = null;
                    // A reply callback is built only when isJsCallBack is "1"; otherwise null is
                    // passed and the page's reply has nowhere to go.
                    if (!TextUtils.isEmpty(msg.getIsJsCallBack()) && msg.getIsJsCallBack().equals("1")) {
                        back = new ICallBack() {
                            @Override
                            public void callBack(String param) {
                                if(msg.getCallBack() != null){
                                    msg.getCallBack().callback(param);
                                }
                            }
                        };
                    }

                    // Copies source module, target module and flow number onto the helper before
                    // sending.
                    TkSendH5MsgHelper
                            .getInstance()
                            .initSourceModule(msg.getSourceModule())
                            .initTargetModule(msg.getTargetModule())
                            .initFlowNo(msg.getFlowNo())
                            .sendToForCallBack(mWebView, msg.getMsgId(), msg.getContent(), back);
                }

            }
        });
    }

    public void setOnSoftKeyboardListener (BaseWebViewLinearlayout.OnSoftKeyboardListener listener) {
        if (mRootLayout != null) {
            mRootLayout.setOnSoftKeyboardListener(listener);
        }
    }

    /**
     * Returns null before onCreate has built the view.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Requires createView to have run, since it dereferences mWebView directly.
     */
    public boolean isLoadComplete() {
        return mWebView.isLoadComplete();
    }

    public LinearLayout getRootLayout() {
        return mRootLayout;
    }


    public abstract String returnWebViewName();


    private FrameLayout mTitleBar;
    protected String mWebviewTitle;

    /**
     * 发送消息给H5，无返回函数
     * @param msg
     */
    public void sendMessageToH5(AppMessage msg) {
        // A message sent before the page finishes loading is dropped, not cached as in loadUrl.
        // For msgId 50113 and content {"toPage":"a"}, this produces a call such as
        // javascript:callMessage({"toPage":"a","funcNo":50113}).
        if(msg == null || mWebView == null){
            return;
        }
        if(!mWebView.isLoadComplete()){
            return;
        }
        JSONObject content = msg.getContent();
        if(content != null){
            try {
                content.put("funcNo", msg.getMsgId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mWebView.loadUrl("javascript:callMessage("+content.toString()+")");
        }
    }

    /**
     * 发送消息给H5，无返回函数
     * @param content
     */
    public void sendMessageToH5(JSONObject content) {
        // No funcNo is added, so the caller must put it in the content.
        if(content != null && mWebView != null){
            if(!mWebView.isLoadComplete()){
                return;
            }
            mWebView.loadUrl("javascript:callMessage("+content.toString()+")");
        }
    }

    /**
     * 发送消息给H5，H5回传使用H5callback函数
     * @param msg
     */
    public void sendMessageToH5ForCallBack(AppMessage msg) {
        // Adds flowNo as well, and the second argument 1 marks that the page should answer through
        // its callback.
        if(msg == null || mWebView == null){
            return;
        }
        if(!mWebView.isLoadComplete()){
            return;
        }
        JSONObject content = msg.getContent();
        if(content != null){
            try {
                content.put("funcNo", msg.getMsgId());
                content.put("flowNo", msg.getFlowNo());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mWebView.loadUrl("javascript:callMessage("+content.toString()+",1)");
        }
    }

    /**
     * 加载H5中特定的页面
     * @param url 注意格式
     *
     * 移动端想让H5主页响应这个url，此时主页必须已经加载完毕
     * 如主页的prefixUrl是/main/index.html，
     * 当调用loadUrl("/main/index.html?pushSwitch")时可以切换到开关页
     *
     * 类似
     * file:///android_asset/web_root/main/index.html?pushSwitch
     * file:///android_asset/web_root/main/index.html?close
     * file:///android_asset/web_root/main/index.html?changeNews
     * file:///android_asset/web_root/main/index.html?newMain
     * file:///android_asset/web_root/main/index.html?standbySystem
     */
    public void loadUrl(String url) {
        // The first element of splitUrl is compared with the page prefix. When they match, the
        // second element, or "default" when there is none, becomes the 50113 parameter, so the
        // page switches view without reloading.
        if (TextUtils.isEmpty(url)) {
            Log.d("load url error, url is empty!!!");
        } else {
            String[] split = WebViewManager.getInstance().splitUrl(url);
            if (split[0].equals(mWebView.getUrlPrefix())) {
                String params = "default";
                if (split.length > 1) {
                    params =  split[1];
                }
                if (mWebView.isLoadComplete()) {
                    sendMessage50113(params);
                } else {
                    Log.w("activity mWebView don't load complete ,cache url："+params);
                    // Only one value is cached; a second call before completion replaces the
                    // first.
                    mCacheUrl=params;
                }
            } else {
                // Clearing the flag makes later messages wait until the new page reports
                // completion.
                mWebView.setIsLoadComplete(false);
                WebViewManager.getInstance().doUrlLoad(mWebView, url);
                showLoadProgressDialog();
            }
        }
    }

    /**
     * 移动端让H5重新加载特定的页面
     * @param url prefixUrl
     *  file:///android_asset/web_root/main/index.html
     *  file:///android_asset/web_root/main_wealth.html
     */
    public void reloadUrl(String url) {
        // Always does a full load without comparing prefixes, and it does not reset the
        // load-complete flag as loadUrl does.
        WebViewManager.getInstance().doUrlLoad(mWebView, url);
        showLoadProgressDialog();
    }

    /**
     * Splits at "?" and then at "&" and "=". For "index?a=1&b=2=3&c", toPage is "index", a is "1",
     * b is "2" (extra parts are dropped) and c is skipped because it has no "=". Only the text
     * between the first and second "?" is parsed, and all values are strings.
     */
    private void sendMessage50113(String params) {
        String[] split = params.split("[?]");//特殊字符?
        String[] singleParams = null;
        if (split.length > 1) {
            singleParams = split[1].split("&");
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("toPage", split[0]);
            if (singleParams != null) {
                for (int i = 0; i < singleParams.length; i++) {
                    String[] keyValue = singleParams[i].split("=");
                    if (keyValue.length >= 2) {
                        obj.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("fragment send 50113 message = "+obj.toString());
        AppMessage msg = new AppMessage(50113,obj);
        // Goes through sendMessageToH5, which adds funcNo 50113 and drops the message if the page
        // is not loaded.
        sendMessageToH5(msg);
    }

    /**
     * 添加标题栏View，标题容器未创建时先缓存
     * @param view 携带返回的view
     */
    protected void setTitleBar(View view) {
        // Attaches the view at once when the container exists; otherwise it is kept and createView
        // attaches it. Only one pending view is kept, and a null view clears it.
        if (view != null && mTitleBar != null) {
            mTitleBar.addView(view);
        } else {
            titleChildView = view;
        }
    }

    protected int dp2Px (int dp) {
        return (int)ScreenUtil.dpToPx(mContext, dp);
    }

    private H5CallBackManager h5CallBackManager;

    /**
     * Requires the web view to exist; the callback is registered on the web view's own manager.
     */
    protected void registerH5Callback(String callbackName, ICallBack callback) {
        h5CallBackManager = mWebView.getH5CallBackManager();
        h5CallBackManager.registerCallBack(callbackName, callback);
    }

    /**
     * 设置禁用webview缓存
     * 默认不禁用
     * @param disableWebViewCache 是否禁用
     */
    public void setDisableWebViewCache(boolean disableWebViewCache) {
        this.mDisableWebViewCache = disableWebViewCache;
    }

    /**
     * 获取Resources
     */
    @Override
    public Resources getResources() {
        // Every resource lookup in this activity goes through ResourceUtil.getTkResources, which
        // receives the default Resources.
        Resources defaultRes = super.getResources();
        return ResourceUtil.getTkResources(this, defaultRes);
    }


    /**
     * web加载异常的View
     * BaseWebActivity默认实现onCreateLoadErrorView()方法，若需要自定义错误界面，重写此方法即可
     * @param inflater
     * @return
     */
    public View onCreateLoadErrorView(LayoutInflater inflater) {
        // A new ImageView has no layout params, so the MATCH_PARENT fallback applies. A tap hides
        // the view and reloads the page.
        final ImageView errorView = new ImageView(mContext);
        ViewGroup.LayoutParams lp = errorView.getLayoutParams();
        errorView.setLayoutParams(lp != null ? lp : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                mWebView.reload();
            }
        });
        return errorView;
    }

    /**
     * Default hook forwards every plugin message to the page.
     */
    public boolean onPlugMessageIsToH5(int msgId, AppMessage msg) {
        return true;
    }


}
