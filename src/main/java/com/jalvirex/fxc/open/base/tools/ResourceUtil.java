package com.jalvirex.fxc.open.base.tools;

import android.content.Context;

/**
 * The app's resources by name.
 */
public class ResourceUtil {

    public static int getResourceID(Context context, String type, String name) {
        return com.android.thinkive.framework.util.ResourceUtil.getResourceID(context, type, name);
    }

    /**
     * The string resource of that name, or "" when the app holds none.
     */
    public static String getString(Context context, String name) {
        int id = getResourceID(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }
}
