package com.jalvirex.fxc.evsavel.v3.cache;

/**
 * Holds the one MemberCache of the v3 screens.
 */
public class DataCache {
    private static final DataCache INSTANCE = new DataCache();
    private final MemberCache cache = new MemberCache();

    public static DataCache getInstance() {
        return INSTANCE;
    }

    public MemberCache getCache() {
        return cache;
    }
}
