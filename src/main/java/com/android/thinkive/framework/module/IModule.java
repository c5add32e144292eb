package com.android.thinkive.framework.module;

import com.android.thinkive.framework.message.AppMessage;

/**
 * A named part of the app (a web screen, a plugin) that answers messages no handler class takes.
 * It is registered with ModuleManager while it can answer.
 */
public interface IModule {

    /**
     * @return the reply JSON (error_no, error_info, results), or "" / null when not handled
     */
    String onMessageReceive(AppMessage appMessage);

    void onModuleMessage(ModuleMessage message);
}
