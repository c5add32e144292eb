package com.jalvirex.adf.tools;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

/**
 * Helpers shared by the screens.
 */
public class CommonUtils {

    /** Sends funcNo with the content to the module through the framework's message bridge. */
    public static String sendMessage(Context context, String moduleName, int funcNo, JSONObject content) {
        return MessageManager.getInstance(context).sendMessage(new AppMessage(moduleName, funcNo, content));
    }
}
