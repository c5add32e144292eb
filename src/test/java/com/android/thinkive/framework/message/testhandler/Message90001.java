package com.android.thinkive.framework.message.testhandler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONArray;

/** A handler in a package that only the plugin configuration names. */
public class Message90001 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        return MessageManager.getInstance().buildMessageReturn(1, "configured", new JSONArray().put(appMessage.getContent()));
    }
}
