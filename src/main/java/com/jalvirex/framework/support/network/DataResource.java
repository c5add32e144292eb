package com.jalvirex.framework.support.network;

/**
 * Where a request's data is taken from: the cache (then refreshed from the network) or the network.
 */
public enum DataResource {
    CACHE,
    NETWORK
}
