package jalvirex.websdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.account.v4.android.ui.OpenMainActivity;
import com.jalvirex.account.v4.android.ui.OpenWebFragment;
import com.jalvirex.mobile.account.tools.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README): starts the launcher under Robolectric as the device would, prints
 * the screens and the page, and with -Dpage.message='{"funcNo":...}' plays the page once.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The OCR dictionary counts as downloaded, so the host fetches nothing from outside.
        SharedPrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "hasDic", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: " + splash.getClass().getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("screen: " + started.getComponent().getClassName());

        OpenMainActivity host = Robolectric.buildActivity(OpenMainActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OpenWebFragment fragment = (OpenWebFragment) host.getSupportFragmentManager().getFragments().get(0);
        MyWebView page = fragment.getWebView();
        System.out.println("page: " + shadowOf(page).getLastLoadedUrl());

        String message = System.getProperty("page.message");
        if (message != null && !message.isEmpty()) {
            page.setIsLoadComplete(true);
            MyWebView.JsInterface js = (MyWebView.JsInterface) shadowOf(page).getJavascriptInterface(MyWebView.JS_INTERFACE_NAME);
            System.out.println("reply: " + js.sendMessage(message));
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("screen: " + next.getComponent().getClassName());
            }
            String toPage = shadowOf(page).getLastEvaluatedJavascript();
            if (toPage != null) {
                System.out.println("to page: " + toPage);
            }
        }
    }
}
