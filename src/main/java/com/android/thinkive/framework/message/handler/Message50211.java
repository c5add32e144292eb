/*
 * Closes every keyboard the app may be showing: the current framework keyboard, the system soft
 * keyboard and the older singleton keyboard. The closing is queued on the initializer's handler,
 * so the handler returns its result code of 1 before any keyboard is actually closed.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.keyboard.KeyboardManager;
import com.android.thinkive.framework.keyboard2.TkKeyboardManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

/**
 * @Description:消息处理器；隐藏键盘
 */
public class Message50211 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, AppMessage message) {
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                TkKeyboardManager manager = TkKeyboardManager.getCurKeyboardManager(context);
                // No current keyboard manager for this context means there is nothing to close
                // here, but the older keyboard below is still dismissed.
                if (manager != null) {
                    // Both the framework keyboard and the system soft input are closed, so neither
                    // stays up after the message.
                    manager.close();
                    manager.closeSystemKeyBoard();
                }
                KeyboardManager keyboardManager = KeyboardManager.getInstance();
                if (keyboardManager != null) {
                    keyboardManager.dismiss();
                }
            }
        });
        return MessageManager.getInstance().buildMessageReturn(1,null,null);
    }
}
