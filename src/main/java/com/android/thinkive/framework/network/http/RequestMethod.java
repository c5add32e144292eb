package com.android.thinkive.framework.network.http;

/**
 * The HTTP method of a request.
 */
public enum RequestMethod {
    GET,
    POST
}
