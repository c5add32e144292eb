package com.jalvirex.adf.tools;

import android.content.Context;

/**
 * Small helpers of the app layer.
 */
public class CommonUtils {

    /**
     * @return the id of the app's resource of that type ("xml", "layout", ...) and name, 0 if none
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
