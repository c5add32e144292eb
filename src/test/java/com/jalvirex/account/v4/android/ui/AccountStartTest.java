package com.jalvirex.account.v4.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.fxc.open.base.common.TKOpenMessageHandler;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;
import com.jalvirex.mobile.account.tools.SharedPrefsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import jalvirex.websdk.BuildConfig;
import jalvirex.websdk.SplashActivity;

/** The program's start and the account page's part, played as TESTING.md says. */
@RunWith(RobolectricTestRunner.class)
public class AccountStartTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The OCR dictionary is there, so the host downloads nothing.
        SharedPrefsUtil.putBoolean(app, "hasDic", true);
    }

    private static OpenMainActivity host(Intent intent) {
        OpenMainActivity host = Robolectric.buildActivity(OpenMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    private static MyWebView page(OpenMainActivity host) {
        MyWebView webView = host.webFragment.getWebView();
        webView.setIsLoadComplete(true);
        return webView;
    }

    private static JSONObject send(MyWebView page, String json) throws Exception {
        MyWebView.JsInterface js = (MyWebView.JsInterface) shadowOf(page).getJavascriptInterface(MyWebView.JS_INTERFACE_NAME);
        return new JSONObject(js.sendMessage(json));
    }

    private static JSONObject lastToPage(MyWebView page) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page).getLastEvaluatedJavascript();
        return new JSONObject(js.substring("javascript:callMessage(".length(), js.length() - 1));
    }

    @Test
    public void splashOpensTheHostWhosePageLoadsTheOpenUrlAndRegistersItsModule() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertTrue(splash.get().isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenMainActivity.class.getName(), started.getComponent().getClassName());

        OpenMainActivity host = host(started);
        String loaded = shadowOf(host.webFragment.getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(BuildConfig.OPEN_URL + "?tk_moduleName=open&random="));
        assertSame(host.webFragment, ModuleManager.getInstance().getModule("open"));

        // A second launch while the app runs: that splash is no task root and only closes.
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void startCarriesTheUrlOptionsAndParamsToTheHostAndDropsARepeat() {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", "c1");
        String url = "http://127.0.0.1/ac/index.html?tk_title=开户&tk_titleColor=%23FF0000&tk_moduleName=acct";
        TKOpenPluginManager.start(app, url, "accountParams", params);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        OpenPluginOption option = started.getParcelableExtra("open_plugin_option");
        assertEquals("开户", option.getTitle());
        assertEquals("#FF0000", option.getTitleColor());
        assertEquals("{\"clientId\":\"c1\"}", new MemoryStorage().loadData("accountParams"));

        OpenMainActivity host = host(started);
        assertTrue(shadowOf(host.webFragment.getWebView()).getLastLoadedUrl().contains("?tk_moduleName=acct&random="));
        assertSame(host.webFragment, ModuleManager.getInstance().getModule("acct"));

        TKOpenPluginManager.start(app, url, "accountParams", params);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A single-top start of another page reaches the running host, whose one page shows it.
        OpenPluginOption singleTop = new OpenPluginOption();
        singleTop.setLaunchMode(1);
        TKOpenPluginManager.start(app, "http://127.0.0.1/ac/other.html?tk_moduleName=other", singleTop, null, null);
        ActivityController<OpenMainActivity> running = Robolectric.buildActivity(OpenMainActivity.class, started).setup();
        running.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, running.get().getSupportFragmentManager().getFragments().size());
        assertTrue(shadowOf(running.get().webFragment.getWebView()).getLastLoadedUrl().contains("?tk_moduleName=other&random="));
    }

    @Test
    public void offlineTheHostShowsTheNoNetworkPage() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                        NetworkInfo.State.DISCONNECTED));
        OpenMainActivity host = host(new Intent(app, OpenMainActivity.class).putExtra("url", "http://127.0.0.1/ac/index.html"));
        assertEquals("file:///android_asset/open_sdk/errorview/nowifi.html", shadowOf(host.webFragment.getWebView()).getLastLoadedUrl());
        app.getAssets().open("open_sdk/errorview/nowifi.html").close();
    }

    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void aFailedLoadShowsTheErrorPageWhoseLinksReloadAndClose() throws Exception {
        OpenMainActivity host = host(new Intent(app, OpenMainActivity.class).putExtra("url", "http://127.0.0.1/ac/index.html"));
        MyWebView page = host.webFragment.getWebView();
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, request("http://127.0.0.1/ac/index.html"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        String errorPage = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/open_sdk/errorview/404.html?paddingTop=0px", errorPage);
        app.getAssets().open("open_sdk/errorview/404.html").close();

        assertTrue(client.shouldOverrideUrlLoading(page, request("file:///android_asset/open_sdk/errorview/fxc_kh_error_reload")));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1/ac/index.html?"));
        assertTrue(client.shouldOverrideUrlLoading(page, request("file:///android_asset/open_sdk/errorview/fxc_kh_error_back")));
        assertTrue(host.isFinishing());
    }

    @Test
    public void forwardedMessagesReachThePageAndUnknownOnesTheExtensionHandler() throws Exception {
        OpenMainActivity host = host(new Intent(app, OpenMainActivity.class).putExtra("url", "http://127.0.0.1/ac/index.html"));
        MyWebView page = page(host);
        host.webFragment.onMessageReceive(new AppMessage(60050, new JSONObject().put("frontBase64", "AA==")));
        JSONObject toPage = lastToPage(page);
        assertEquals(60050, toPage.getInt("funcNo"));
        assertEquals("AA==", toPage.getString("frontBase64"));

        TKOpenMessageHandler extension = new TKOpenMessageHandler() {
            @Override
            public String handlerMessage(Context context, AppMessage message, BaseWebFragment targetModule) {
                return message.getMsgId() == 61234 ? "{\"error_no\":\"0\",\"from\":\"extension\"}" : null;
            }
        };
        TKOpenPluginManager.registerMessageHandler(extension);
        try {
            assertEquals("extension", send(page, "{\"funcNo\":\"61234\",\"moduleName\":\"open\"}").getString("from"));
        } finally {
            TKOpenPluginManager.unregisterMessageHandler(extension);
        }
    }

    @Test
    public void backTellsThePage50107AndALoginTimeoutOffersToLogInAgain() throws Exception {
        OpenMainActivity host = host(new Intent(app, OpenMainActivity.class).putExtra("url", "http://127.0.0.1/ac/index.html"));
        MyWebView page = page(host);
        host.onBackPressed();
        assertEquals(50107, lastToPage(page).getInt("funcNo"));
        assertTrue(!host.isFinishing());

        String before = shadowOf(page).getLastLoadedUrl();
        assertTrue(TKOpenPluginManager._notifyLoginTimeout(host, "timeout"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.jalvirex.fxc.open.base.R.id.btn_right).performClick();
        String reloaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(reloaded, reloaded.startsWith("http://127.0.0.1/ac/index.html?") && !reloaded.equals(before));
    }

    @Test
    public void page70024OpensASecondHostForVideoAuthAndItsActionsReachTheFirstPage() throws Exception {
        OpenMainActivity host = host(new Intent(app, OpenMainActivity.class).putExtra("url", "http://127.0.0.1/ac/index.html"));
        MyWebView page = page(host);
        assertEquals("url不能为空", send(page, "{\"funcNo\":\"70024\",\"moduleName\":\"open\",\"suid\":\"u1\"}").getString("error_info"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Thread.sleep(2001); // 70024 drops a repeat within 2 s

        send(page, "{\"funcNo\":\"70024\",\"moduleName\":\"open\",\"url\":\"http://127.0.0.1/auth/index.html\",\"suid\":\"u1\","
                + "\"device_code\":\"d1\",\"authorization\":\"a1\",\"uniRegFlowNo\":\"f1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(second);
        OpenPluginOption option = second.getParcelableExtra("open_plugin_option");
        assertEquals("video_auth", option.getModuleName());
        assertTrue(new MemoryStorage().loadData("fxcAccountInfo").contains("u1"));

        // The auth page's actions (60099) reach the first page as 60051.
        MyWebView authPage = page(host(second));
        send(authPage, "{\"funcNo\":\"60099\",\"moduleName\":\"video_auth\",\"actionType\":\"3\",\"params\":{\"k\":\"v\"}}");
        JSONObject toPage = lastToPage(page);
        assertEquals(60051, toPage.getInt("funcNo"));
        assertEquals("3", toPage.getString("actionType"));
        assertEquals("v", toPage.getJSONObject("params").getString("k"));
        send(authPage, "{\"funcNo\":\"60099\",\"moduleName\":\"video_auth\",\"actionType\":\"5\",\"params\":{\"k\":\"w\"}}");
        toPage = lastToPage(page);
        assertEquals("5", toPage.getString("actionType"));
        assertEquals("w", toPage.getJSONObject("params").getString("k"));
    }
}
