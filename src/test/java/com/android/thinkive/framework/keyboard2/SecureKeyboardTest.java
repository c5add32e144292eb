package com.android.thinkive.framework.keyboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A field bound to the framework's keyboard, typed on by taps, closed by the page's 50211. */
@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {

    private static Key key(ViewGroup keys, String label) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            Key k = (Key) keys.getChildAt(i);
            if (label.equals(k.keyLabel)) {
                return k;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private static void tap(ViewGroup keys, String label) {
        KeyLayoutParams p = (KeyLayoutParams) key(keys, label).getLayoutParams();
        float x = p.x + p.cellWidth / 2f, y = p.y + p.cellHeight / 2f;
        long t = SystemClock.uptimeMillis();
        keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void boundFieldShowsKeyboardTypesSwitchesAndPage50211ClosesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyWebView page = new MyWebView(activity);
        EditText field = new EditText(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(field);
        TkKeyboardManager.builder(activity).bindingKeyboard(field, TkKeyboardManager.KEYBOARD_TYPE_STOCK, new KeyBoardOptions());

        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(com.android.thinkive.framework.R.id.ll_keyboard_root);
        assertTrue(root.isShown());

        ViewGroup keys = null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            if (((ViewGroup) root).getChildAt(i) instanceof KeyContentView) {
                keys = (ViewGroup) ((ViewGroup) root).getChildAt(i);
            }
        }
        tap(keys, "600");
        tap(keys, "1");
        tap(keys, "删除");
        tap(keys, "0");
        assertEquals("6000", field.getText().toString());

        tap(keys, "ABC");
        tap(keys, "q");
        assertEquals("6000q", field.getText().toString());

        MyWebView.JsInterface bridge = (MyWebView.JsInterface) shadowOf(page).getJavascriptInterface(MyWebView.JS_INTERFACE_NAME);
        assertEquals("0", new JSONObject(bridge.sendMessage("{\"funcNo\":\"50211\"}")).getString("error_no"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!root.isShown());
    }
}
