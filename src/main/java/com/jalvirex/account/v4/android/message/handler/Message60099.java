package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;

/**
 * Handles message 60099: a plugin page's action (moduleName, actionType, params) goes to the
 * delegate that started the plugin, through TKOpenPluginManager.
 */
public class Message60099 extends BaseMessageHandler {

    @Override
    public String handlerMessageSync(Context context, AppMessage message) {
        TKOpenPluginManager._notifyAction(context, message.getContent());
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
