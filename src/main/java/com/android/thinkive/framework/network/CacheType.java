package com.android.thinkive.framework.network;

/**
 * Where a cached reply is kept before the request is sent again.
 */
public enum CacheType {
    DISKANDUPDATE,
    MEMORYANDUPDATE
}
