/*
 * Keeps one shared instance built from the first non-null Context; building it opens the private
 * preferences store, and each initInstance call also asks FileUtil for the user path.
 */
package com.iflytek.sdk.core;

import android.content.Context;

import com.iflytek.aipsdk.util.FileUtil;

public class ConfigManager2 {
    public static ConfigManager2 instance;

    public ConfigManager2(Context context) {
    	
        context.getSharedPreferences("com.iflytek.msc", Context.MODE_PRIVATE);
    }

    public static ConfigManager2 getInstance(Context context) {
        // With a null context and no instance yet, this returns null.
        if (instance == null && context != null) {
            initInstance(context);
        }

        return instance;
    }

    public static synchronized ConfigManager2 initInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager2(context);
        }
        FileUtil.getUserPath(context);
        return instance;
    }
}
