package com.android.thinkive.framework.module;

import com.android.thinkive.framework.message.AppMessage;

/**
 * A module that shows a web page and passes native messages on to it.
 */
public interface IWebModule extends IModule {

    void sendMessageByWebModule(AppMessage message);
}
