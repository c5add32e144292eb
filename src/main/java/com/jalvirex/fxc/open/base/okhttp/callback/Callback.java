package com.jalvirex.fxc.open.base.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The answer of an OkHttpUtils request: parsed on the network thread, delivered on the main thread.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /**
     * Download progress: the fraction done, the total length, the request's id.
     */
    public void inProgress(float progress, long total, int id) {
    }
}
