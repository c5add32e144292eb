package com.android.thinkive.framework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.activity.JalvirexWebActivity;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.config.PluginConfigBean;
import com.android.thinkive.framework.util.FileUtil;
import com.android.thinkive.framework.util.TkGlobalInterceptor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The page's calls, played through the JS interface of the framework's web view. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private static JSONObject send(MyWebView webView, String json) throws Exception {
        MyWebView.JsInterface page = (MyWebView.JsInterface) shadowOf(webView).getJavascriptInterface(MyWebView.JS_INTERFACE_NAME);
        return new JSONObject(page.sendMessage(json));
    }

    private static MyWebView pageIn(Activity activity) {
        return new MyWebView(activity);
    }

    private static JalvirexWebActivity openWebScreen(String more) throws Exception {
        MyWebView page = pageIn(Robolectric.buildActivity(Activity.class).setup().get());
        JSONObject reply = send(page, "{\"funcNo\":\"50115\",\"moduleName\":\"news\",\"url\":\"http://127.0.0.1/n.html\",\"title\":\"News\"" + more + "}");
        assertEquals("0", reply.getString("error_no"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(JalvirexWebActivity.class, started).setup().get();
    }

    @Test
    public void page50115OpensWebScreenOnUrlWithTitle() throws Exception {
        JalvirexWebActivity screen = openWebScreen("");
        assertEquals("http://127.0.0.1/n.html", shadowOf(screen.getWebView()).getLastLoadedUrl());
        assertEquals("News", ((TextView) screen.findViewById(R.id.tv_title_common_web)).getText().toString());

        MyWebView page = pageIn(screen);
        assertEquals("-5011501", send(page, "{\"funcNo\":\"50115\",\"moduleName\":\"news\",\"title\":\"News\"}").getString("error_no"));
    }

    @Test
    public void loadingGifReachesTheImageLoaderThroughTheLoadingViewId() throws Exception {
        final ImageView[] drawn = new ImageView[1];
        TkGlobalInterceptor.setH50115LoadImageInterceptor(new TkGlobalInterceptor.H50115LoadImageInterceptor() {
            public void loadFailedImage(ImageView imageView, String image) {
            }

            public void loadingGIF(ImageView imageView, String gif) {
                drawn[0] = imageView;
            }
        });
        JalvirexWebActivity screen = openWebScreen(",\"loadingGIF\":\"file:///l.gif\"");
        TkGlobalInterceptor.setH50115LoadImageInterceptor(null);
        assertSame(screen.getLoadingView(), drawn[0]);
        assertTrue(drawn[0].isShown());
    }

    @Test
    public void page50114ClosesTheWebScreenWhoseWebViewItNames() throws Exception {
        JalvirexWebActivity screen = openWebScreen("");
        send(pageIn(screen), "{\"funcNo\":\"50114\",\"moduleName\":\"news\"}");
        assertFalse(screen.isFinishing());
        send((MyWebView) screen.getWebView(), "{\"funcNo\":\"50114\",\"moduleName\":\"news\"}");
        assertTrue(screen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery decodes the saved file
    public void page50131SavesImageAndToasts() throws Exception {
        MyWebView page = pageIn(Robolectric.buildActivity(Activity.class).setup().get());
        String png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        assertEquals("0", send(page, "{\"funcNo\":\"50131\",\"fileName\":\"pic\",\"base64Image\":\"" + png + "\"}").getString("error_no"));
        Toast toast = null;
        for (int i = 0; i < 100 && toast == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            toast = ShadowToast.getLatestToast();
        }
        assertNotNull(toast);
        assertEquals("保存图片到相册成功", ((TextView) toast.getView().findViewById(R.id.base_toast_text)).getText().toString());
        assertTrue(new File(FileUtil.getTkExternalFilesDir(), "pic.png").length() > 0);
    }

    @Test
    public void pageCallReachesHandlerAndAsyncAnswerComesBackAsCallMessage() throws Exception {
        ConfigManager.getInstance().getPluginConfig().put("90002",
                new PluginConfigBean("90002", "com.android.thinkive.framework.view", null));
        MyWebView page = pageIn(Robolectric.buildActivity(Activity.class).setup().get());
        JSONObject reply = send(page, "{\"funcNo\":\"90002\",\"flowNo\":7,\"isJsCallBack\":\"1\",\"q\":\"x\"}");
        assertEquals("0", reply.getString("error_no"));
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:callMessage("));
        JSONObject answer = new JSONObject(url.substring("javascript:callMessage(".length(), url.length() - 1));
        assertEquals(90002, answer.getInt("funcNo"));
        assertEquals(7, answer.getInt("flowNo"));
        assertEquals("x!", answer.getString("a"));
    }
}
