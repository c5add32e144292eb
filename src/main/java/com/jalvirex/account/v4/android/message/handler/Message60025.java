/*
 * Opens the system permission settings on request, replying with code 1 straight away, before the
 * settings screen appears.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;

public class Message60025 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, final AppMessage appMessage) {

        // A new Handler on the main looper is made for each call, so the settings call runs on the
        // main thread whichever thread invokes this handler.
        Handler mainHandler = new Handler (Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PermissionsUtil.startSystemPermissionSetting(context);
            }
        });

        return MessageManager.getInstance(context).buildMessageReturn(1,null,null);
    }

}
