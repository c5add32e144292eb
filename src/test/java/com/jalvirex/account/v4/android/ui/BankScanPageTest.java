package com.jalvirex.account.v4.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.thinkive.framework.module.ModuleEntry;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.mobile.account.tools.SharedPrefsUtil;

import dalravex.CardFrames;
import dalravex.bankcard.CardRecoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** 70007 from the page: host fragment → BankScanActivity → the bank scan screen → 60061 to the page. */
@RunWith(RobolectricTestRunner.class)
public class BankScanPageTest {
    private MyWebView page;
    private BankScanActivity bankScan;

    @Before
    public void setUp() throws Exception {
        for (ModuleEntry stale : ModuleManager.getInstance().getAllModule()) { // hosts of earlier tests
            ModuleManager.getInstance().unRegisterModule(stale.getModuleName());
        }
        SharedPrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "hasDic", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OpenMainActivity host = Robolectric.buildActivity(OpenMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OpenMainActivity.class).putExtra("url", "http://127.0.0.1/ac/index.html"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = host.webFragment.getWebView();
        page.setIsLoadComplete(true);
        MyWebView.JsInterface js = (MyWebView.JsInterface) shadowOf(page).getJavascriptInterface(MyWebView.JS_INTERFACE_NAME);
        js.sendMessage("{\"funcNo\":\"70007\",\"moduleName\":\"open\",\"username\":\"u1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(BankScanActivity.class.getName(), started.getComponent().getClassName());
        bankScan = Robolectric.buildActivity(BankScanActivity.class, started).setup().get();
    }

    private CardRecoActivity scanScreen() {
        Intent started = shadowOf(bankScan).getNextStartedActivity();
        assertEquals(CardRecoActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(CardRecoActivity.class, started).setup().get();
    }

    private String lastToPage() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void aScannedCardReachesThePageAs60061() throws Exception {
        scanScreen().onPreviewFrame(CardFrames.nv21(
                "{\"cardNum\":\"6222021234567890\",\"bankName\":\"工商银行(ICBC)\",\"bankCardType\":\"借记卡\"}"), Camera.open());
        String js = lastToPage();
        JSONObject toPage = new JSONObject(js.substring("javascript:callMessage(".length(), js.length() - 1));
        assertEquals(60061, toPage.getInt("funcNo"));
        assertEquals("6222 0212 3456 7890", toPage.getString("cardNum"));
        assertEquals("工商银行", toPage.getString("cardName"));
        assertEquals("借记卡", toPage.getString("cardType"));
        assertTrue(bankScan.isFinishing());
    }

    @Test
    public void backOnTheScanScreenCancels() {
        String before = lastToPage();
        scanScreen().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bankScan.isFinishing());
        assertEquals(before, lastToPage());
    }

    @Implements(Camera.class)
    public static class DeniedCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = DeniedCamera.class)
    public void noCameraClosesTheScanWithoutAScreen() {
        assertNull(shadowOf(bankScan).getNextStartedActivity());
        assertTrue(bankScan.isFinishing());
    }
}
