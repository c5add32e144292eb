/*
 * Passes an analytics event from the H5 page to the native statistics helper and replies with
 * success and no data.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;

import org.json.JSONObject;

/**
 * H5通知原生添加日志埋点
 */
public class Message60071 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject jsonObject = appMessage.getContent();

        // A missing eventName becomes an empty string and a missing or non-object params becomes
        // null, and both are passed on unchanged.
        String eventName = jsonObject.optString("eventName");
        JSONObject params = jsonObject.optJSONObject("params");

        TKStatisticEventHelper.getInstance().onH5Event(eventName,params);

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
