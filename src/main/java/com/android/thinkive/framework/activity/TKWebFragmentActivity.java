/*
 * Hosts a web page in a screen built on BaseWebActivityNew, configured from string extras of the
 * launching intent: address, title bar colors and buttons, progress bar, pull-to-refresh and cache
 * handling. onCreate stores the extras, calls super.onCreate, builds the optional title bar and
 * loads the address if one was given. Between onResume and onPause the screen is registered with
 * ModuleManager under moduleName, and onMessageReceive closes it for message ids 50114 and 70008.
 * Back presses go to the page when it has history, and onDestroy tears down the web view.
 */
package com.android.thinkive.framework.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.module.ModuleMessage;
import com.android.thinkive.framework.util.Log;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TKWebFragmentActivity extends BaseWebActivityNew implements IModule {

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**禁用运行时内核缓存*/
        setDisableWebViewCache(true);
        Intent intent = getIntent();
        if (intent != null) {
            moduleName = intent.getStringExtra("moduleName");
            url = intent.getStringExtra("url");
            titleBgColor = intent.getStringExtra("statusColor");
            title = intent.getStringExtra("title");
            titleColor = intent.getStringExtra("titleColor");
            openLoadBar = intent.getStringExtra("openLoadBar");
            clearWebCache = intent.getStringExtra("clearWebCache");
            setRootBgColor(intent.getStringExtra("bgColor"));
            String shareBtn = intent.getStringExtra("isShowShareBtn");
            shareExtParam = intent.getStringExtra("shareExtParam");
            isShowShareBtn = "1".equals(shareBtn);
            String backBtn = intent.getStringExtra("isShowBackBtn");
            // A missing or empty extra shows the back button; any value other than "1" hides it.
            isShowBackBtn = TextUtils.isEmpty(backBtn) || "1".equals(backBtn);
            isShowCloseBtn = "1".equals(intent.getStringExtra("isShowCloseBtn"));

            String pullDownRefresh = intent.getStringExtra("isSupportPullDownRefresh");
            boolean isSupportPullRefresh = "1".equals(pullDownRefresh);
            setSupportWebPullrefresh(isSupportPullRefresh);
        }
        // Here the progress bar is on only when openLoadBar is exactly "0"; a missing extra leaves
        // it off.
        setLoadProgressBarEnable("0".equals(openLoadBar));
        super.onCreate(savedInstanceState);
        showTitle();
        // Without a url nothing is loaded, and the screen stays open.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * These base-class hooks are left empty; all setup happens in onCreate and showTitle.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Builds the title bar only when a title extra was given; otherwise titleView1 and bottomDiv
     * stay null and the color setters do nothing. Color strings go through Color.parseColor, which
     * throws IllegalArgumentException on unparsable input.
     */
    private void showTitle() {
        if (!TextUtils.isEmpty(title)) {
            View titleView = LayoutInflater.from(this).inflate(R.layout.tk_framework_common_web_layout, null);
            setTitleBar(titleView);

            bottomDiv = titleView.findViewById(R.id.tk_framework_webtitle_bottom_div);
            titleView1 = titleView.findViewById(R.id.rl_web_title);
            if (!TextUtils.isEmpty(titleBgColor)) {
                setTitleBarColor(Color.parseColor(titleBgColor));
            } else {
                // Without statusColor, the bar falls back to the resource color from
                // initStatusBarColor. A result of -1 means none and leaves the layout's own
                // background.
                if(initStatusBarColor()!=-1){
                    setTitleBarColor(getResources().getColor(initStatusBarColor()));
                }
            }

            // 分享按钮
            if (isShowShareBtn) {
                ImageView shareBtn = titleView.findViewById(R.id.iv_share);
                shareBtn.setVisibility(View.VISIBLE);
                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share always goes to plugin function 50230, with the title, the raw
                        // shareExtParam string as content and the page url as link.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("funcNo", "50230");
                            jsonObject.put("title", title);
                            jsonObject.put("content", shareExtParam);
                            jsonObject.put("link", url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TkPluginMsgHelper.getInstance().initTargetModule("").call(50230, jsonObject);
                    }
                });
            }

            TextView titleTextView = titleView.findViewById(R.id.tv_title_common_web);

            if (!TextUtils.isEmpty(titleColor)) {
                titleTextView.setTextColor(Color.parseColor(titleColor));

            }

            TextView textView = titleView.findViewById(R.id.but_back_common_web);

            // Only the icon back button is used here. It routes through onBackPressed, so page
            // history is honoured.
            if (isShowBackBtn) {
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            } else {
                textView.setVisibility(View.GONE);
            }
            ImageView finsh = titleView.findViewById(R.id.but_finsh_web);
            if (isShowCloseBtn) {
                // With the back button hidden, the close button's margins are zeroed; the cast
                // requires its layout params to be RelativeLayout.LayoutParams.
                if (!isShowBackBtn) {
                    //不显示返回键时去掉关闭按钮的边距
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finsh.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    finsh.setLayoutParams(layoutParams);
                }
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

    public void setTitleBarColor(int titleColor) {
        if (titleView1 != null) {
            titleView1.setBackgroundColor(titleColor);
        }
    }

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


    @Override
    protected int initStatusBarColor() {
        return super.initStatusBarColor();
    }

    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs after super.onDestroy, and only when clearWebCache is not "1".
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

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed; onPause unregisters the same moduleName.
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
        // 50114 closes the screen only when the message carries this screen's web view; 70008
        // always closes it. Both finish on the main thread via runOnUiThread, and the return value
        // is always null.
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
        return "JalvirexWebActivityNew";
    }

    /**
     * Without page history, the normal back handling runs. With history, a fully loaded page
     * receives message 50107 and nothing else happens here, while a page still loading simply goes
     * back one entry.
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
