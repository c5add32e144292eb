/*
 * Hosts a web page in a screen configured entirely from string extras of the launching intent:
 * page address, title bar colors and buttons, loading visuals, pull-to-refresh and cache
 * behaviour. onCreate reads the extras into fields before calling super.onCreate. It then builds
 * the optional title bar in showTitle, hooks page-title updates and loads the address, finishing
 * at once when there is none. While resumed, the screen is registered with ModuleManager under
 * moduleName, so onMessageReceive can close it on message ids 50114 and 70008. Back presses go to
 * the page when it has history, and onDestroy tears the web view down.
 */
package com.android.thinkive.framework.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.TkLocalBroadcastManager;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.util.AndroidStatusBarUtil;
import com.android.thinkive.framework.util.AppUtil;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.util.StatusBarUtil;
import com.android.thinkive.framework.util.TkGlobalInterceptor;
import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.WrapperTkWebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;
import com.jalvirex.framework.support.message.TkSendH5MsgHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the web container and as an IModule. The flag fields are "1"/"0" strings taken
 * verbatim from intent extras and compared with "1".equals, so a missing extra counts as off
 * unless noted otherwise.
 */
public class JalvirexWebActivity extends BaseWebActivity implements IModule {


    private boolean isShowShareBtn;
    private boolean isShowBackBtn;
    private boolean isShowCloseBtn;
    private String url;
    private String clearWebCache;
    private String moduleName;
    private String title;
    private String titleBgColor;
    private String titleColor;
    private String openLoadBar;
    private RelativeLayout titleView1;
    private View bottomDiv;
    private String shareExtParam;
    /**
     * Replaced by the intent extra whenever an intent exists, so it may end up null. Every use
     * checks TextUtils.isEmpty first and then skips tinting.
     */
    private String btnColor = "#ffffffff";//默认白色
    private String statusStyle;
    /**
     * Also replaced by the intent extra. Null, or any value other than "0" and "2", shows only the
     * icon back button.
     */
    private String btnMode = "1";
    private String isChangeTitle;
    private TextView titleTextView;
    private String loadingGIF;
    private String loadFailedImage;

    private String isExtShare;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**禁用运行时内核缓存*/
        setDisableWebViewCache(true);
        Intent intent = getIntent();
        if (intent != null) {
            moduleName = intent.getStringExtra("moduleName");
            url = intent.getStringExtra("url");
            statusStyle = intent.getStringExtra("statusStyle");
            titleBgColor = intent.getStringExtra("statusColor");
            title = intent.getStringExtra("title");
            titleColor = intent.getStringExtra("titleColor");
            btnColor = intent.getStringExtra("btnColor");
            openLoadBar = intent.getStringExtra("openLoadBar");
            clearWebCache = intent.getStringExtra("clearWebCache");
            setRootBgColor(intent.getStringExtra("bgColor"));

            isChangeTitle = intent.getStringExtra("isChangeTitle");

            String shareBtn = intent.getStringExtra("isShowShareBtn");
            shareExtParam = intent.getStringExtra("shareExtParam");
            isExtShare =  intent.getStringExtra("isExtShare"); 
            isShowShareBtn = "1".equals(shareBtn);
            String backBtn = intent.getStringExtra("isShowBackBtn");
            // The back button is shown by default: a missing or empty extra counts as shown, and
            // any value other than "1", for example "0", hides it.
            isShowBackBtn = TextUtils.isEmpty(backBtn) || "1".equals(backBtn);
            isShowCloseBtn = "1".equals(intent.getStringExtra("isShowCloseBtn"));

            btnMode = intent.getStringExtra("btnMode");

            loadingGIF= intent.getStringExtra("loadingGIF");

            loadFailedImage = intent.getStringExtra("loadFailedImage");

            String pullDownRefresh = intent.getStringExtra("isSupportPullDownRefresh");
            boolean isSupportPullRefresh = "1".equals(pullDownRefresh);
            setSupportWebPullrefresh(isSupportPullRefresh);
            setLoadErrorImage(loadFailedImage);
			 // A loading GIF overrides openLoadBar to "1", which disables the progress bar below.
			 // It also supplies a plain ImageView as loading view before super.onCreate; the GIF
			 // itself is loaded into it only after super.onCreate.
			 if (!TextUtils.isEmpty(loadingGIF)) {
                openLoadBar = "1";
                setLoadingView(new ImageView(this));
            }

        }
        // The progress bar is on when openLoadBar is missing, empty or "0". For example,
        // openLoadBar "1", or any non-empty loadingGIF, turns it off.
        setLoadProgressBarEnable(TextUtils.isEmpty(openLoadBar) || "0".equals(openLoadBar));
        // statusStyle "0" gives dark status bar icons and, through enableStatusBarColor, also
        // skips tinting the status bar with statusColor.
        if("0".equals(statusStyle)){
            AndroidStatusBarUtil.setStatusDark(this);
        }
        if(enableStatusBarColor()){
            setStatusBarColor(titleBgColor);
        }

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and fills titleTextView, which the chrome client installed
        // below writes page titles into.
        showTitle();
          if (!TextUtils.isEmpty(loadingGIF)) {
            View loadingView = getLoadingView();
            // The view is looked up by id loading_ImageView inside getLoadingView(). If it is not
            // an ImageView, or no interceptor is registered, the GIF is silently not shown.
            View resultView = loadingView.findViewById(R.id.loading_ImageView);
            if (resultView instanceof ImageView) {
                ImageView imageView = (ImageView) resultView;
                TkGlobalInterceptor.H50115LoadImageInterceptor interceptor = TkGlobalInterceptor.getH50115LoadImageInterceptor();
                if (interceptor != null && !TextUtils.isEmpty(loadingGIF)) {
                    interceptor.loadingGIF(imageView, loadingGIF);
                }
            }
        }
        // With isChangeTitle "1", the title bar text follows the page's own title. Titles
        // containing "http" or "www" are ignored, so a bare address does not replace it, and
        // nothing happens when no title bar was built because titleTextView stays null.
        if("1".equals(isChangeTitle)){
            ((MyWebView) getWebView()).setWrapperChromeClient(new WrapperTkWebChromeClient(this, (MyWebView) getWebView()){
                @Override
                public void onReceivedTitle(WebView webView, String titleStr) {
                    super.onReceivedTitle(webView, titleStr);
                    if(!TextUtils.isEmpty(titleStr) && !titleStr.contains("http") && !titleStr.contains("www")) {
                        if (titleTextView != null) {
                            titleTextView.setText(titleStr);
                        }
                    }
                }
            });
        }
        // Without a url the activity closes itself immediately rather than showing an empty page.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        } else{
            finish();
        }
    }

    /**
     * Builds the title bar only when a title extra was given. With no title, titleView1, bottomDiv
     * and titleTextView stay null, which makes the color setters below no-ops. Color strings go
     * through Color.parseColor, which throws IllegalArgumentException on unparsable input.
     */
    private void showTitle() {
        if (!TextUtils.isEmpty(title)) {
            View titleView = LayoutInflater.from(this).inflate(R.layout.tk_framework_common_web_layout, null);
            setTitleBar(titleView);

            bottomDiv = titleView.findViewById(R.id.tk_framework_webtitle_bottom_div);
            titleView1 = titleView.findViewById(R.id.rl_web_title);
            if (!TextUtils.isEmpty(titleBgColor)) {
                // The same color is used for the bar background and its bottom divider, and
                // setting the divider color also makes it visible.
                setTitleBarColor(Color.parseColor(titleBgColor));
                setTitleBarLineColor(Color.parseColor(titleBgColor));
            } 

            // 分享按钮
            if (isShowShareBtn) {
                ImageView shareBtn = titleView.findViewById(R.id.iv_share);
                shareBtn.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(btnColor))
                    shareBtn.setBackgroundDrawable(setDrawableColor(shareBtn.getDrawable(), btnColor));
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shareTitle = JalvirexWebActivity.this.title;
                        String shareContent = JalvirexWebActivity.this.shareExtParam;
						
						// With isExtShare "1", shareExtParam is parsed as a JSON object, or an
						// empty object if parsing throws. It is tagged with action "share",
						// wrapped as paramExt, then both broadcast locally and sent to the page as
						// message 50117. For example, {"id":3} becomes
						// {"paramExt":{"id":3,"action":"share"}}.
						if ("1".equals(isExtShare)) {
                            JSONObject sendJsonObject = new JSONObject();
                            JSONObject jo = null;
                            try{
                                jo = new JSONObject(shareExtParam);
                            }catch(JSONException exception){
                                exception.printStackTrace();
                            }
                            if(jo == null){
                                jo = new JSONObject();
                            }
                            try {
                                // 添加分享扩展事件类型 action:share
                                jo.put( "action", "share" );
                                sendJsonObject.put("paramExt", jo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TkLocalBroadcastManager.getInstance().sendBroadcast("LOCALBROADCAST_ACTION_50115SHARE", sendJsonObject);
                            TkSendH5MsgHelper.getInstance().sendTo((MyWebView) getWebView(), 50117, sendJsonObject);
                        } else {
                            // Otherwise title and the raw shareExtParam are the defaults; if
                            // shareExtParam parses as JSON, its shareTitle and shareContent keys
                            // override them. A parse failure silently keeps the defaults. The
                            // result goes to plugin function 50230 with the page url as link.
                            try{
                                JSONObject sharejsonObject = new JSONObject(JalvirexWebActivity.this.shareExtParam);
                                if(sharejsonObject.has("shareTitle")){
                                    shareTitle = sharejsonObject.optString("shareTitle");
                                }
                                if(sharejsonObject.has("shareContent")){
                                    shareContent = sharejsonObject.optString("shareContent");
                                }
                            }catch(JSONException exception){
                            }
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("funcNo", "50230");
                                jsonObject.put("title", shareTitle);
                                jsonObject.put("content", shareContent);
                                jsonObject.put("link", url);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            TkPluginMsgHelper.getInstance().initTargetModule("").call(50230, jsonObject);
                        }
                    }
                });
            }

            titleTextView = titleView.findViewById(R.id.tv_title_common_web);

            if (!TextUtils.isEmpty(titleColor))
                titleTextView.setTextColor(Color.parseColor(titleColor));

            TextView backTextView = titleView.findViewById(R.id.tv_backtext);
            TextView backButton = titleView.findViewById(R.id.but_back_common_web);
            if (isShowBackBtn) {
                backTextView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                // btnMode picks which back control shows: "0" shows the text only, "2" shows text
                // and icon, and anything else (including "1") keeps the icon button alone, as set
                // just above.
                if(!TextUtils.isEmpty(btnMode)){
                    if ("0".equals(btnMode)) {
                        backButton.setVisibility(View.GONE);
                        backTextView.setVisibility(View.VISIBLE);
                    } else if ("2".equals(btnMode)) {
                        backTextView.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
                // The text's padding is zeroed only in the case where both back controls are
                // visible.
                if(backTextView.getVisibility() != View.GONE && backButton.getVisibility() != View.GONE){
                    backTextView.setPadding(0, 0, 0, 0);
                }
                if(backTextView.getVisibility() != View.GONE){
                    if (!TextUtils.isEmpty(btnColor))
                        backTextView.setTextColor(Color.parseColor(btnColor));
                    backTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
                if(backButton.getVisibility() != View.GONE){
                    if (!TextUtils.isEmpty(btnColor)) {
                        // Tinting replaces the button background with a wrapped, tinted copy of
                        // its current background, and sets the text to the same color.
                        backButton.setBackgroundDrawable(setDrawableColor(backButton.getBackground(), btnColor));
                        backButton.setTextColor(Color.parseColor(btnColor));
                    }
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                }
            } 
			else {
                backTextView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }
            // The close button finishes the activity directly, skipping the page-history handling
            // in onBackPressed.
            ImageView finsh = titleView.findViewById(R.id.but_finsh_web);
            if (isShowCloseBtn) {
                finsh.setVisibility(View.VISIBLE);
                finsh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                finsh.setVisibility(View.GONE);
            }

            titleTextView.setText(title);
        }
    }

    /**
     * Status bar coloring is enabled for every statusStyle except "0".
     */
    @Override
    protected boolean enableStatusBarColor() {
        return !"0".equals(statusStyle);
    }

    /**
     * Parses a color string such as "#ffffffff" and tints the drawable with it.
     */
    private static Drawable setDrawableColor(Drawable drawable, String s) {
        return setDrawableColor(drawable, Color.parseColor(s));
    }

    /**
     * Wraps the drawable with DrawableCompat and sets a single-color tint list, so every state
     * draws in the same color. The wrapped drawable is what callers put back on the view.
     */
    private static Drawable setDrawableColor(Drawable drawable, int color) {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        return wrappedDrawable;
    }

    /**
     * No-op until showTitle has built the title bar.
     */
    public void setTitleBarColor(int titleColor) {
        if (titleView1 != null) {
            titleView1.setBackgroundColor(titleColor);
        }
    }

    /**
     * Unlike setTitleBottomLineColor, this also makes the divider visible.
     */
    public void setTitleBarLineColor(int titleLineColor) {
        if (bottomDiv != null) {
            bottomDiv.setVisibility(View.VISIBLE);
            bottomDiv.setBackgroundColor(titleLineColor);
        }
    }
    @Deprecated
    public void setBottomLineColor(int titleLineColor){
        setTitleBarLineColor(titleLineColor);
    }

    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // When the app's package name contains a fixed identifier, a plugin call asks the main
        // screen to show its bottom navigation bar before this screen is destroyed.
        if (AppUtil.getPackageName(this).contains("com.jalvirex.android.invest_ha")) {
            //向首页发送显示底部导航栏的消息
            showMainNavigationBar();
        }
        super.onDestroy();
        // Web view teardown runs after super.onDestroy, and only when clearWebCache is not "1";
        // with "1", the web view is left as is here.
        if (!"1".equals(clearWebCache)) {
            if (getWebView() != null) {
                getWebView().clearCache(true);
                getWebView().clearHistory();
                getWebView().removeAllViews();
                getWebView().removeAllViews();
                getWebView().destroy();
            }
        }
    }

    /**
     * Recolors the divider without changing its visibility.
     */
    public void setTitleBottomLineColor(int titleLineColor) {
        if (bottomDiv != null) {
            bottomDiv.setBackgroundColor(titleLineColor);
        }
    }

    /**
     * 显示底部导航栏
     */
    private void showMainNavigationBar() {
        // Sends plugin function 50108 with flag "1" to the default target module.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("funcNo", "50108");
            jsonObject.put("flag", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TkPluginMsgHelper.getInstance().initTargetModule("").call(50108, jsonObject);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status bar color and style stored on the web view each time the screen is
        // resumed.
        if (getWebView() instanceof MyWebView) {
            MyWebView webView = (MyWebView) getWebView();
            StatusBarUtil.setSystemBarColor(this, webView.getStatusColor(), webView.getStatusStyle());
        }
        // Paired with the unregister in onPause, so the module is registered under moduleName only
        // while this screen is resumed.
        ModuleManager.getInstance().registerModule(this, moduleName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ModuleManager.getInstance().unRegisterModule(moduleName);
    }

    /**
     * 模块消息处理函数
     */
    @Override
    public String onMessageReceive(final AppMessage appMessage) {
        // Message 50114 closes this screen only when it carries this screen's own web view; 70008
        // closes it unconditionally. Both finish via runOnUiThread, so the activity is closed on
        // the main thread whatever thread delivers the message. The return value is always null.
        int messageId = appMessage.getMsgId();
        Log.d("home module message = " + appMessage.getContent());
        switch (messageId) {
            case 50114:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (appMessage.getWebView() != null && appMessage.getWebView() == getWebView()) {
                            finish();
                        }
                    }
                });
                break;
            case 70008:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                break;
        }
        return null;
    }

    @Override
    public String returnWebViewName() {
        return "JalvirexWebActivity";
    }

    /**
     * Without page history, the normal back handling runs. With history and a fully loaded page,
     * message 50107 goes to the page and nothing else happens, leaving navigation to the page.
     * While the page is still loading, the web view simply goes back one entry.
     */
    @Override
    public void onBackPressed() {
        if (getWebView() != null && getWebView() instanceof MyWebView) {
            MyWebView webView = (MyWebView) getWebView();
            if (!webView.canGoBack()) {
                super.onBackPressed();
            } else {
                // 页面加载完毕 向H5发送返回键消息
                if (webView.isLoadComplete()) {
                    JSONObject jsonObject = new JSONObject();
                    sendMessageToH5(new AppMessage(50107, jsonObject));
                    return;
                } else {
                    // 页面未加载完毕不处理onWebViewBackPressed
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return;
                    } else {
                        finish();
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onModuleMessage(ModuleMessage msg) {
        //  Do nothing
    }
}
