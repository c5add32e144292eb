package com.android.thinkive.framework.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

/**
 * The status bar of a screen: its colour ("#rrggbb") and style ("1" dark text, "0" light text).
 */
public class StatusBarUtil {

    public static void setSystemBarColor(Activity activity, String color, String style) {
        if (activity == null) {
            return;
        }
        if (!TextUtils.isEmpty(color)) {
            try {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                Log.w("status bar colour is no colour: " + color);
            }
        }
        if ("1".equals(style)) {
            AndroidStatusBarUtil.setStatusDark(activity);
        } else if ("0".equals(style)) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
