package com.jalvirex.fxc.evsavel.v3.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory store that the v3 requests and controller share (DataCache.getCache()).
 */
public class MemberCache extends ConcurrentHashMap<String, Object> {
}
