package com.android.thinkive.framework.js;

/**
 * Receives a page's answer (JSON text) to a message that native code sent it.
 */
public interface ICallBack {

    void callBack(String param);
}
