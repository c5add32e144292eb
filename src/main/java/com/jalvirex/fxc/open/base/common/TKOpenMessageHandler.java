package com.jalvirex.fxc.open.base.common;

import android.content.Context;

import com.android.thinkive.framework.fragment.BaseWebFragment;
import com.android.thinkive.framework.message.AppMessage;

/**
 * An extension handler for page messages the account page's own switch doesn't know; a non-null
 * answer goes straight back to the page.
 */
public interface TKOpenMessageHandler {

    String handlerMessage(Context context, AppMessage message, BaseWebFragment targetModule);
}
