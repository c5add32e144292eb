package com.jalvirex.adf.controller;

import com.android.thinkive.framework.compatible.ListenerControllerAdapter;

/**
 * The adf name of a screen's view-event controller (ListenerControllerAdapter): it keeps the
 * screen and its task scheduler that OpenAcBaseActivity.registerListener hands over.
 */
public abstract class BaseListenerController extends ListenerControllerAdapter {
}
