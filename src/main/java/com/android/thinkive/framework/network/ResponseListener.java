package com.android.thinkive.framework.network;

/**
 * The answer to a request: its result, or the error that ended it.
 */
public interface ResponseListener<T> {

    void onResponse(T response);

    void onErrorResponse(Exception exception);
}
