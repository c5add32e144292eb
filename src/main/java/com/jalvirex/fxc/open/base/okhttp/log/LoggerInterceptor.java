package com.jalvirex.fxc.open.base.okhttp.log;

import com.jalvirex.fxc.open.base.tools.MyLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and url and its response's code under the given tag.
 */
public class LoggerInterceptor implements Interceptor {

    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        MyLogger.d(tag, request.method() + " " + request.url());
        Response response = chain.proceed(request);
        MyLogger.d(tag, response.code() + " " + request.url());
        return response;
    }
}
