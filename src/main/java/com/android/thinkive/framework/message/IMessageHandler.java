package com.android.thinkive.framework.message;

import android.content.Context;

/**
 * Handles one function number. MessageService finds an implementation by the class name
 * "Message" + msgId and makes it through its public no-argument constructor.
 */
public interface IMessageHandler {

    /**
     * @return the immediate reply, JSON with error_no, error_info and results
     */
    String handlerMessage(Context context, AppMessage appMessage);
}
