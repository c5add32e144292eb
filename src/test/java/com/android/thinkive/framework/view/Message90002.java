package com.android.thinkive.framework.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

/** A handler that accepts at once and answers later (a config entry names its package). */
public class Message90002 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, final AppMessage msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageManager.getInstance().onJsAsynCallback(msg, new JSONObject().put("a", msg.getContent().optString("q") + "!"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
