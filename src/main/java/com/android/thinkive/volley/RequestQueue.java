package com.android.thinkive.volley;

import com.android.volley.Cache;
import com.android.volley.Network;

/**
 * The framework's network queue: Volley's request queue, under the framework's name.
 */
public class RequestQueue extends com.android.volley.RequestQueue {

    public RequestQueue(Cache cache, Network network) {
        super(cache, network);
    }
}
