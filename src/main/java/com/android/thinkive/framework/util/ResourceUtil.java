package com.android.thinkive.framework.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resource ids by type and name, looked up in the app's own resources.
 */
public class ResourceUtil {

    /**
     * @return the id of the resource type/name ("layout", "id", "drawable", ...), 0 if there is none
     */
    public static int getResourceID(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceXmlId(Context context, String name) {
        return getResourceID(context, "xml", name);
    }

    /**
     * The resources a framework screen shows with: the context's own.
     */
    public static Resources getTkResources(Context context, Resources defaultResources) {
        return defaultResources;
    }
}
