/*
 * Debounces repeated actions by remembering, for each tag, the time of the last click that was let
 * through. A click counts as too fast if it falls within the time window after that stored time.
 * Rejected clicks do not move the stored time. The Intent variant uses the target class name or
 * the action as the tag.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Intent;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

public class ClickUtils {
    private final static int INPUT_TIME_DIVIDER = 1000;
    /**
     * Shared by every overload and wrapped in a synchronized map, keyed by tag with the accepted
     * click time in milliseconds.
     */
    private final static Map<String, Long> tagCache = Collections.synchronizedMap(new LruCache<String, Long>(10));

    /**
     * 判断点击过快，用于防止重复点击
     * 1秒钟内有相同的控件id或className就显示true
     *
     * @param tag
     * @return 点击过快true ，否则false
     */
    public static synchronized boolean clickTooFast(String tag) {
        return clickTooFast(tag, INPUT_TIME_DIVIDER);
    }

    /**
     * 判断点击过快，用于防止重复点击
     * time毫秒内有相同的控件id或className就显示true
     *
     * @param tag
     * @return 点击过快true ，否则false
     */
    public static synchronized boolean clickTooFast(String tag, int time) {
        Long lastClickTime = tagCache.get(tag);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        boolean clickTooFast = (null != lastClickTime && (currentTime - lastClickTime) < time);
        // Only accepted clicks refresh the time, so with a 1000 ms window clicks at 0, 600 and
        // 1100 give false, true, false, since 1100 is measured from 0.
        if (null == lastClickTime || !clickTooFast) {
            tagCache.put(tag, currentTime);
        }
        return clickTooFast;
    }

    /**
     * 判断点击过快，用于防止重复点击
     * 1秒钟内有相同的控件id或className就显示true
     *
     * @param intent
     * @return 点击过快true ，否则false
     */
    public static synchronized boolean clickTooFast(Intent intent) {
        String tag = "";
        if (intent.getComponent() != null) {
            tag = intent.getComponent().getClassName();
        } else if (intent.getAction() != null) {
            tag = intent.getAction();
        } else {
            return true;
        }
        return clickTooFast(tag);
    }
}
