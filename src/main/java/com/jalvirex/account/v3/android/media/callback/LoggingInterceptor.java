/*
 * Times each OkHttp call and prints the request URL and headers before it is passed on, then the
 * response URL and headers after it returns, to standard output.
 */
package com.jalvirex.account.v3.android.media.callback;

import java.io.IOException;
import java.io.PrintStream;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口监听 方便查看日志
 *
 */
class LoggingInterceptor implements Interceptor {
    @Override public Response intercept(Chain chain) throws IOException {
        long startTime = System.nanoTime();// 记录请求开始时间

        Request request = chain.request();

        // startTime and t1 are taken back to back, so the printed sending time is close to zero;
        // the received time covers the whole chain.proceed call.
        long t1 = System.nanoTime();

        PrintStream out = System.out;
        out.println(String.format("Sending request  %s in %.1fms%n%s",
                request.url(), (t1 - startTime) / 1e6d, request.headers()));


        Response response = chain.proceed(request);

        long t2 = System.nanoTime();// 记录接收响应时间

        System.out.println(String.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - startTime) / 1e6d, response.headers()));

        return response;
    }
}
