package com.android.thinkive.volley;

import com.android.volley.Response;

/**
 * A request of the framework's network queue: Volley's request, under the framework's name.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }
}
