package com.jalvirex.adf.net.http;

/**
 * Takes a request's answer: the body of a 200 answer, or the status and body of any other.
 */
public interface ResponseHandler {

    void handler(Object[] result);

    void onFailure(int status, Object[] result);
}
