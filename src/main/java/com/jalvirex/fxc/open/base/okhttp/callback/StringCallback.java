package com.jalvirex.fxc.open.base.okhttp.callback;

import okhttp3.Response;

/**
 * A callback that receives the response body as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
