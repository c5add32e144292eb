package com.android.thinkive.framework.message;

/**
 * Receives the asynchronous answer (JSON text) to a message.
 */
public interface ICallBack {

    void callback(String result);
}
