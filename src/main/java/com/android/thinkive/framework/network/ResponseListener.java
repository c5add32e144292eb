package com.android.thinkive.framework.network;

/**
 * The answer of one request of NetWorkService: the parsed reply, or what went wrong.
 */
public interface ResponseListener<T> {

    void onResponse(T response);

    void onErrorResponse(Exception exception);
}
