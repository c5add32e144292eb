package com.android.thinkive.framework.message;

/**
 * Receives messages that native plugins send to a web view's page.
 */
public interface OnPluginMessageListener {

    void onMessage(AppMessage msg);
}
