/*
 * Hosts an H5 page in a framework web fragment and acts as a web module that routes messages
 * between that page and native handlers. onCreate reads an OpenPluginOption from the arguments,
 * registers the fragment under one or two module names and builds a progress bar.
 * onActivityCreated wires the web clients and a login-state listener, then loads the URL, which
 * reloadUrl decorates with query parameters. Messages from the page arrive in onMessageReceive and
 * go to a numbered handler, back to the page through sendMessageToH5, or on to
 * TKOpenPluginManager. onDestroy undoes the registrations and may release the web view, and
 * closeWebFragment finishes a hosting OpenMainActivity.
 */
package com.jalvirex.account.v4.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.handler.Message50115;
import com.android.thinkive.framework.message.handler.Message50240;
import com.android.thinkive.framework.module.IWebModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;
import com.android.thinkive.framework.util.EncryptUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.account.v4.android.message.handler.Message60005;
import com.jalvirex.account.v4.android.message.handler.Message60007;
import com.jalvirex.account.v4.android.message.handler.Message60010;
import com.jalvirex.account.v4.android.message.handler.Message60013;
import com.jalvirex.account.v4.android.message.handler.Message60017;
import com.jalvirex.account.v4.android.message.handler.Message60025;
import com.jalvirex.account.v4.android.message.handler.Message60026;
import com.jalvirex.account.v4.android.message.handler.Message60028;
import com.jalvirex.account.v4.android.message.handler.Message60030;
import com.jalvirex.account.v4.android.message.handler.Message60032;
import com.jalvirex.account.v4.android.message.handler.Message60043;
import com.jalvirex.account.v4.android.message.handler.Message60044;
import com.jalvirex.account.v4.android.message.handler.Message60046;
import com.jalvirex.account.v4.android.message.handler.Message60049;
import com.jalvirex.account.v4.android.message.handler.Message60071;
import com.jalvirex.account.v4.android.message.handler.Message60099;
import com.jalvirex.account.v4.android.message.handler.Message70007;
import com.jalvirex.account.v4.android.message.handler.Message70015;
import com.jalvirex.account.v4.android.message.handler.Message70019;
import com.jalvirex.account.v4.android.message.handler.Message70020;
import com.jalvirex.account.v4.android.message.handler.Message70024;
import com.jalvirex.account.v4.android.widget.SoftKeyboardFixerForFullscreen;
import com.jalvirex.fxc.open.base.AbsWebPageEventListener;
import com.jalvirex.fxc.open.base.ErrorPageWebViewClient;
import com.jalvirex.fxc.open.base.WebPageEventListener;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.TKOpenLoginStateListener;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;
import com.jalvirex.fxc.open.base.logger.Logger;
import com.jalvirex.fxc.open.base.tools.PictureUtils;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;
import com.jalvirex.fxc.open.base.widget.CommonAlertDialog;
import com.jalvirex.mobile.account.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenWebFragment extends BaseWebFragment implements IWebModule {

	/**
	 * Static, so every instance shares it: it starts as the "openUrl" config value,
	 * onActivityCreated overwrites it with an arguments "url", and every later reload (restored
	 * state, error page, login timeout) loads whatever value it holds at that moment.
	 */
	public static String url = ConfigManager.getInstance().getSystemConfigValue("openUrl");
    /**
     * The module name this instance registered under; when the option names none it holds only the
     * open name, although the YGT name is registered as well.
     */
    private String mModuleName;
    //是否支持在activiy间切换的时候H5页面强制初始化
    private boolean supportReInitH5;
    //禁止webview缓存
    private boolean disableWebViewCache;

    /**
     * Never null after onCreate, because a default option replaces a missing one; every later
     * method dereferences it without a check.
     */
    private OpenPluginOption mOption;
    
    /**
     * Built once by createLoadingLayout and updated by the page listener while it is visible.
     */
    private View loadingDialogView;

    /**
     * May stay null; each use is guarded, so with no listener, title and status-bar updates are
     * simply not delivered.
     */
    private WebStatusBarListener statusBarListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments bundle, even if that bundle has no option in it.
        mOption = getArguments().getParcelable("open_plugin_option");
        if(mOption == null){
            mOption = new OpenPluginOption();
        }

        if (mOption.getModuleName() != null) {
            mModuleName = mOption.getModuleName();
            ModuleManager.getInstance().registerModule(this, mModuleName);
        }else{
            mModuleName = BaseConstant.OPEN_MODEL_NAME;
            // With no module name the same instance answers for both module names, and onDestroy
            // mirrors this by checking both.
            ModuleManager.getInstance().registerModule(this, BaseConstant.OPEN_MODEL_NAME);
            ModuleManager.getInstance().registerModule(this, BaseConstant.YGT_MODEL_NAME);
        }
        if ((Log.isDebug && Build.VERSION.SDK_INT >= 19)){
            WebViewCompat.setWebContentsDebuggingEnabled(true);
        }
        supportReInitH5 = mOption.isSupportReInitH5();
        // Inverted from the option's cache flag; onDestroy and closeWebFragment release the web
        // view from the pool only when this is true.
        disableWebViewCache = ! mOption.isWebViewCache();
        setDisableWebViewCache(disableWebViewCache);

        //判断是否在沉浸式状态栏情况下填充管理键盘监听类
        boolean isFullScreenMode = mOption.isUseFullScreenH5() || TKOpenPluginConfig.isImmersion();
        if (isFullScreenMode){
            // Casts mContext to Activity, so full-screen or immersive mode requires the fragment
            // to be attached to an Activity context.
            SoftKeyboardFixerForFullscreen.assistActivity((Activity) mContext);
        }

        if (mOption.isSupportPullrefresh()) {
            try {
                // 兼容老版本，防止在老版本的时候报错
                setSupportWebPullrefresh(true);
            } catch (NoSuchMethodError e) {
                Log.e("framework not support web pull refresh");
            }
        }

        // The progress bar installed here has max 100, matching the 0–100 progress values
        // forwarded by onProgressChanged.
        setLoadingView(createLoadingLayout());

    }
    
    @Override
    public String returnWebViewName() {
    	// Reads the arguments again instead of mOption, tolerating a missing option, and falls
    	// back to the same open name onCreate uses, so the name of the web view and the registered
    	// module agree.
    	OpenPluginOption option= getArguments().getParcelable("open_plugin_option");
    	if (option!= null && option.getModuleName() != null) {
    		return  option.getModuleName();
    	} else {
    		return BaseConstant.OPEN_MODEL_NAME;
    	}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no web view nothing below runs, including the login listener registration, although
        // onDestroy still removes that listener.
        if (getWebView() != null) {
        	String skin = TKOpenPluginConfig.getSkin();
        	if ("night".equals(skin)){
        		getWebView().setAlpha(1.0f);
        		getWebView().setBackgroundResource(android.R.color.background_dark);
        	}
            // Both the page client and the chrome client report to the same listener, so
            // page-finished and error events and progress and title events all reach
            // webPageEventListener.
            ErrorPageWebViewClient client = WebViewCompat.setWebViewClient(getWebView(), getActivity(), mOption.isUseFullScreenH5());
            if (client != null) {
                client.setWebPageEventListener(webPageEventListener);
            }

            ErrorPageWebViewClient webViewClient = WebViewCompat.setWebChromeClient(getWebView(),
                    getActivity());
            if (webViewClient != null) {
                webViewClient.setWebPageEventListener(webPageEventListener);
            }
            
            TKOpenPluginManager.addLoginStateListeners(globalLoginStateListener);
            // URL choice order: a non-empty arguments "url" wins and also replaces the shared
            // static field; next comes the configured static value; with neither, only a toast is
            // shown and nothing loads.
            if(getArguments()!=null&&!TextUtils.isEmpty(getArguments().getString("url"))){
                url = getArguments().getString("url");
                reloadUrl(url);
            }else if(!TextUtils.isEmpty(url)){
                reloadUrl(url);
            }else {
                Toast.makeText(mContext, "url不能为空！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("onSaveInstanceState");
        // onViewStateRestored reloads the page when this is 1.
        outState.putInt("loadurl",1);
    }

    /**
     * On first creation savedInstanceState is null and nothing happens; after a recreate the flag
     * written by onSaveInstanceState triggers a reload of the shared static URL.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("onViewStateRestored");
        if(savedInstanceState!=null){
            int loadurl=savedInstanceState.getInt("loadurl");
            if(loadurl==1){
                Log.d("onViewStateRestored----loadurl");
                reloadUrl(url);
            }
        }

    }

    @Override
    public void sendMessageByWebModule(AppMessage message) {
        Log.d("loan module send message = " + message.getContent());
        sendMessageToH5(message);
    }
    @Override
    public void onResume() {
        // Status colour and style held by the web view are pushed to the listener and then
        // cleared, so each is delivered once; without a listener they are left in place until a
        // later resume finds one.
        try{
            String statusColor = getWebView().getStatusColor();
            String statusStyle = getWebView().getStatusStyle();
            if (!TextUtils.isEmpty(statusColor)){
                if(statusBarListener != null){
                    statusBarListener.onStatusColor(statusColor);
                    getWebView().setStatusColor(null);
                }
            }
            if (!TextUtils.isEmpty(statusStyle)){
                if(statusBarListener != null){
                    // Only the style string "1" maps to darkText true; any other non-empty value
                    // maps to false.
                    statusBarListener.onStatusStyle("1".equals(statusStyle));
                    getWebView().setStatusStyle(null);
                }
            }
        }catch (Exception e){
        }
        super.onResume();
        if(supportReInitH5){// 在activiy间切换的时候H5页面强制初始化
            JSONObject msg = new JSONObject();
            Log.e("fragment send 50113 message = "+msg.toString());
            // Sends message 50113 with an empty JSON body; sendMessageToH5 drops it if the page
            // has not finished loading.
            sendMessageToH5(new AppMessage(50113,msg));
        }
    }

    @Override
    public void reloadUrl(String url) {
        // Offline, a local error page from the configured error directory is loaded instead and
        // the method returns early, so super.reloadUrl is not reached and no query parameters are
        // added.
        if(!NetWorkUtil.isNetworkConnected(mContext) && getWebView() != null){
            String errorViewDir = TKOpenPluginConfig.getErrorViewDir();
            if(mOption.isUseFullScreenH5()){
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext);
                String param = "?topmargin=" + ScreenUtil.pxToDp(mContext, statusBarHeight);
                getWebView().loadUrl(errorViewDir+"/nowifi.html"+param);
            }else{
                getWebView().loadUrl(errorViewDir+"/nowifi.html");
            }
            return;
        }
        if(url.contains("?")){
            url = url.replace("?","?random="+Math.random()+"&");
        }else{
            url = url + "?random=" + Math.random();
        }
        if(mOption.isUseFullScreenH5()){
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(mContext);
            String param = "?topmargin=" + ScreenUtil.pxToDp(mContext, statusBarHeight) + "&bottommargin=0&";

            url = url.replace("?",param);
        }
        if(!TextUtils.isEmpty(mOption.getModuleName()))
            url = url.replace("?","?tk_moduleName="+mOption.getModuleName()+"&");
        super.reloadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOption.getModuleName() != null) {
            // Unregisters only while the registry still maps the name to this instance, so a newer
            // fragment that has since registered under the same name keeps its registration.
            if (ModuleManager.getInstance().getModule(mModuleName) == this)
                ModuleManager.getInstance().unRegisterModule(mModuleName, this);
        }else{
            if (ModuleManager.getInstance().getModule(BaseConstant.OPEN_MODEL_NAME) == this)
                ModuleManager.getInstance().unRegisterModule(BaseConstant.OPEN_MODEL_NAME, this);
            if (ModuleManager.getInstance().getModule(BaseConstant.YGT_MODEL_NAME) == this)
                ModuleManager.getInstance().unRegisterModule(BaseConstant.YGT_MODEL_NAME, this);
        }
        // The web view is released when the framework reports exit or caching is disabled;
        // persistence is turned off first, and any failure is only printed so the listener removal
        // below still happens.
        if(JalvirexInitializer.isExit() || disableWebViewCache){
            if (getWebView() != null) {
                try {
                    getWebView().setIsPersistence(false);
                    WebViewManager.getInstance().releaseWebView(getWebView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        TKOpenPluginManager.removeLoginStateListeners(globalLoginStateListener);
    }

    /**
     * H5调用客户端消息的接口
     */

    public String onMessageReceive(AppMessage message) {
        // Three outcomes: a case that echoes the message to the page returns a result code of 1 at
        // once; a case that picks a handler returns that handler's result; anything else,
        // including 50114 and every unlisted id, goes to TKOpenPluginManager.onHandlerMessage.
        int msgId = message.getMsgId();
        Logger.json(message.getContent().toString());
        IMessageHandler msgHandler = null;

        // 未交给本地处理器的消息原样转发给H5
        switch (msgId) {

            case 50114:
                // Closes the page as the framework's web screens do: only when it names this
                // fragment's web view.
                if (message.getWebView() != null && message.getWebView() == getWebView() && getActivity() != null) {
                    // Closing touches the activity, so it is posted to the UI thread; the break
                    // then lets the message also reach the plugin manager fallback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeWebFragment();
                        }
                    });
                }
                break;
            case 50115:
                msgHandler = new Message50115();
                break;
            case 60061:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60040:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60017:
                msgHandler = new Message60017();
                break;
            case 60032:
                msgHandler = new Message60032();
                break;
            case 60030:
                msgHandler = new Message60030();
                break;
            case 60013:
                msgHandler = new Message60013();
                break;
            case 60027:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60029:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
        	case 60071:
        	    msgHandler = new Message60071();
        	    break;
            case 60038:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60026:
                msgHandler = new Message60026();
                break;
            case 60025:
                msgHandler = new Message60025();
                break;
            case 60044:
                msgHandler = new Message60044();
                break;
            case 60043:
                msgHandler = new Message60043();
                break;
            case 60051:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60046:
                msgHandler = new Message60046();
                break;
            case 60045:
                sendMessageToH5(message);
                return MessageManager.getInstance().buildMessageReturn(1, null, null);
            case 60047:
            case 60050:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60053:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 70020:
                msgHandler = new Message70020();
                break;
		case 70019:
		    msgHandler = new Message70019();
		    break;
		case 70024:
		    msgHandler = new Message70024();
		    break;
		case 70015:
		    msgHandler = new Message70015();
		    break;
		case 70007:
		    msgHandler = new Message70007();
		    break;
            case 60055:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60054:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60058:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60057:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60059:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 50281:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 50272:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 70240:
                // Ids 70240 and 50240 share the same handler class.
                msgHandler = new Message50240();
                break;
            case 50240:
                msgHandler = new Message50240();
                break;
            case 60056:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60052:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60010:
                msgHandler = new Message60010();
                break;
            case 60049:
                msgHandler = new Message60049();
                break;
            case 60005:
                msgHandler = new Message60005();
                break;
            case 60064:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60065:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60031:
                sendMessageToH5(message);
                return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
            case 60007:
                msgHandler = new Message60007();
                break;
            case 60028:
                // The only handler constructed with state: it receives the module name this
                // fragment registered under.
                msgHandler = new Message60028(mModuleName);
                break;
            case 60099:
                msgHandler = new Message60099();
                break;
        }

        if (msgHandler != null){
           return msgHandler.handlerMessage(mContext, message);
        }

        return TKOpenPluginManager.onHandlerMessage(mContext,message,this);

    }

    @Override
    public void onModuleMessage(ModuleMessage message) {
    }

    @Override
    public void sendMessageToH5(AppMessage message) {
        // Messages are dropped silently until the web view reports load complete, so anything sent
        // during loading, such as the resume message, is lost rather than queued.
        if (message == null || getWebView() == null || !getWebView().isLoadComplete()) {
            return;
        }
        JSONObject json = message.getContent();
        if(json != null) {
            try {
                // Writes funcNo into the message's own JSON content before sending. Example: id
                // 60061 with content {"a":1} runs javascript:callMessage({"a":1,"funcNo":60061}).
                // A message with null content sends nothing.
                json.put("funcNo",message.getMsgId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WebViewCompat.evaluateJavascript(getWebView(), "javascript:callMessage(" + json.toString() + ")");
        }
    }



    /**
     * 监听网页的事件
     */
    private final WebPageEventListener webPageEventListener = new AbsWebPageEventListener() {
        public void onProgressChanged(int newProgress) {
            super.onProgressChanged(newProgress);
            // Progress is applied only while the loading view is a visible ProgressBar.
            if(loadingDialogView != null && loadingDialogView instanceof ProgressBar && loadingDialogView.getVisibility() == View.VISIBLE){
                ((ProgressBar) loadingDialogView).setProgress(newProgress);
            }

        }

        public void onPageFinished(View view, String url) {
            // When the config says the H5 page signals completion itself, this code leaves the
            // load-complete flag alone, and sendMessageToH5 keeps dropping messages until the web
            // view reports it complete.
            if(!TKOpenPluginConfig.isUseH5Complete()){
                android.util.Log.i("open","dismiss LoadingDialog onPageFinished");
                if (getWebView() != null){
                    getWebView().setIsLoadComplete(true);
                }
            }
            if(getWebView() != null){
                String title = getWebView().getTitle();
                Log.d("onTitleChanged >> " + title);
                if(statusBarListener != null){
                    statusBarListener.onTitleChanged(title);
                }
            }
        }

        public void onError(View view, int errorCode, String description, String failingUrl) {
            android.util.Log.i("open","dismiss LoadingDialog onError");
        }

        // Reloads the shared static URL, not the page that failed, and passes it through the query
        // decoration in reloadUrl again.
        public void onReload(View view) {
            if(getWebView() != null){
                reloadUrl(url);
            }
        }

        // Going back from the error page closes the whole page through closeWebFragment, not just
        // the error view.
        public void onErrorPageBack(View view) {
            closeWebFragment();
        }

        @Override
        public void onReceivedTitle(String title) {
            Log.d("onReceivedTitle >> " + title);
            if(statusBarListener != null){
                statusBarListener.onTitleChanged(title);
            }
        }

        @Override
        public void onUrlLoading(View view, String url) {

        }
    };

    /**
     * 全局登录状态变更监听
     */
    private final TKOpenLoginStateListener globalLoginStateListener = new TKOpenLoginStateListener() {

        @Override
        public boolean onLoginTimeout(Context context, final String data) {
            // The click listener is set globally on CommonAlertDialog before showing it, and it
            // reloads the shared URL only when which equals KeyEvent.KEYCODE_VOLUME_UP; every
            // click returns true.
            CommonAlertDialog.setOnClickListener(new CommonAlertDialog.OnUserClickListener() {
                @Override
                public boolean onClick(DialogInterface dialog, int which) {
                    if (which == KeyEvent.KEYCODE_VOLUME_UP) {
                        if(url != null){
                            reloadUrl(url);
                        }
                    }
                    return true;
                }
            });
            CommonAlertDialog.showDialog(mContext, "提示", "因为客户端长时间没有操作，您需要重新登陆!", "去登录", "取消",true);
            // Returning true is this listener's answer for every login timeout.
            return true;
        }
    };

    private View createLoadingLayout(){
        // Cached, so repeated calls return the same view rather than building a new bar.
        if(loadingDialogView != null){
            return loadingDialogView;
        }
        mOption.getProgressStyle();
        ProgressBar progressBar = new ProgressBar(mContext,null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        Drawable progressDrawable = mContext.getResources().getDrawable(R.drawable.fxc_kh_progressbar_loading);
        if(!TextUtils.isEmpty(mOption.getProgressColor())){
            // The bundled progress drawable is recoloured only when the option supplies a colour;
            // otherwise it is used as is.
            progressDrawable = PictureUtils.setDrawableColor(progressDrawable,mOption.getProgressColor());
        }
        progressBar.setProgressDrawable(progressDrawable);
        FrameLayout.LayoutParams fparam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bar keeps full width but is forced to 3 dp tall, overriding the WRAP_CONTENT given
        // above.
        fparam.height = (int)ScreenUtil.dpToPx(mContext,3f);    //设置进度条高度
        progressBar.setLayoutParams(fparam);
        loadingDialogView = progressBar;
        return loadingDialogView;
    }



    public void setStatusBarListener(WebStatusBarListener statusBarListener) {
        this.statusBarListener = statusBarListener;
    }

    public WebStatusBarListener getStatusBarListener() {
        return statusBarListener;
    }

    public void closeWebFragment() {
    	MyWebView mWebView = getWebView();
    	// The web view returns to the pool unreleased unless caching is disabled, which matches
    	// the condition onDestroy also checks.
    	if(mWebView != null && disableWebViewCache){
    		mWebView.setIsPersistence(false);
            WebViewManager.getInstance().releaseWebView(mWebView);
    	}
        
        // Only an OpenMainActivity host is finished, with mContext checked before getActivity();
        // under any other host this method releases at most the web view and leaves the page open.
        if(mContext != null && mContext instanceof OpenMainActivity){
            ((Activity)mContext).finish();
        }else if(getActivity() != null && getActivity() instanceof OpenMainActivity) {
            getActivity().finish();
        }
    }

    /**
     * 校验授权信息
     */
    public void verifyAutoCode(String encryptStr) throws Exception{
        //获取key
        String realKey = ConfigManager.getInstance().getSystemConfigValue("TkOpenAppKey");
        if(TextUtils.isEmpty(realKey)){
            throw new IllegalAccessException("无效'TkOpenAppKey'配置，请联系示例科技！");
        }
        // The decrypted config is split on "#": element 0 is the app key and element 1 a
        // "|"-separated list of package names; with no "#" and no early return, arrayStr[1] throws
        // ArrayIndexOutOfBoundsException.
        String pureString = AESUtil.decrypt(realKey,Constant.AES_KEY);
        String[] arrayStr = pureString.split("#");
        String appkey = arrayStr[0];  //获取appKey
        // When the decrypted app key equals Constant.AES_KEY, every later check is skipped and
        // verification passes.
        if(Constant.AES_KEY.equals(appkey)){
            return;
        }
        String applicationId = mContext.getApplicationInfo().packageName;
        String packageNames = arrayStr[1];  //获取授权packageNames
        // The package must match one list entry exactly: with list "a.b|c.d", package "c.d" passes
        // and "c" fails.
        if(TextUtils.isEmpty(packageNames) || !Arrays.asList(packageNames.split("\\|")).contains(applicationId)){
            throw new IllegalAccessException("应用未授权，请联系示例科技！");
        }
        //验证访问链接授权
        if(TextUtils.isEmpty(encryptStr)){
            throw new IllegalAccessException("无效访问地址，请核实后重试！");
        }
        String authority = Uri.parse(encryptStr).getAuthority(); //获取链接host:port路径
        if(TextUtils.isEmpty(authority)){
            throw new IllegalAccessException("无效访问地址，请核实后重试！");
        }
        String tkIdStr = Uri.parse(encryptStr).getQueryParameter("tkid");
        if(TextUtils.isEmpty(tkIdStr)){
            throw new IllegalAccessException("非法访问地址，请联系示例科技！");
        }
        String mdStr = EncryptUtil.encryptToMD5(appkey + authority);
        if(!tkIdStr.equals(mdStr.substring(0, 16))){
            throw new IllegalAccessException("访问地址未授权，请联系示例科技！");
        }
        //验证成功
    }



    /**
     * Implemented by the host: titles arrive from onPageFinished and onReceivedTitle, colour and
     * style from onResume, with darkText true only when the web view's style string is "1".
     */
    public interface WebStatusBarListener{
        void onTitleChanged(String title);
        void onStatusColor(String colorString);
        void onStatusStyle(boolean darkText);
    }
}
