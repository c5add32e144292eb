/*
 * Stores in a static field whether the H5 page listens for the back key, 1 or 0, and replies with
 * success.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

public class Message70019 extends BaseMessageHandler {
    //H5 监听返回keydown的事件 1: 已监听 0：未监听
    public static int canListense;

    @Override
    public String handlerMessageSync(Context context, AppMessage message) {
        JSONObject obj = message.getContent();
        // A missing or non-numeric value becomes 0. The static value is shared by all instances
        // and kept until the next such message.
        canListense = obj.optInt("canListense");

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
