package com.jalvirex.adf.tools;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.IWebModule;
import com.android.thinkive.framework.module.ModuleManager;

import org.json.JSONObject;

import java.util.Calendar;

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

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * The text, padded on the left with c to length characters ("7", 2, '0' gives "07").
     */
    public static String padLeft(String text, int length, char c) {
        StringBuilder builder = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            builder.append(c);
        }
        return builder.append(text).toString();
    }

    /**
     * Sends the message to its handler or to the module (see MessageManager.sendMessage).
     *
     * @return the reply
     */
    public static String sendMessage(Context context, String moduleName, int msgId, JSONObject content) {
        return MessageManager.getInstance(context).sendMessage(new AppMessage(moduleName, msgId, content));
    }

    /**
     * Hands the message to the page of the web module of that name; without one, sends it as
     * sendMessage does.
     */
    public static void sendToWeb(Context context, String moduleName, int msgId, JSONObject content) {
        AppMessage message = new AppMessage(moduleName, msgId, content);
        IModule module = ModuleManager.getInstance().getModule(moduleName);
        if (module instanceof IWebModule) {
            ((IWebModule) module).sendMessageByWebModule(message);
        } else {
            MessageManager.getInstance(context).sendMessage(message);
        }
    }
}
