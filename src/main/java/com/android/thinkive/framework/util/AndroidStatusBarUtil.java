package com.android.thinkive.framework.util;

import android.app.Activity;
import android.view.View;

public class AndroidStatusBarUtil {

    /**
     * Dark text and icons on the status bar.
     */
    public static void setStatusDark(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
