package com.android.thinkive.framework.network;

/**
 * Chooses the business protocol; a request uses JALVIREX unless it is set to something else.
 */
public enum TkBusinessType {
    /**
     * 【默认】通应网络类型。
     */
    JALVIREX,

    /**
     * Spring boot 类型。
     */
    JALVIREX_SPRING;

    TkBusinessType() {
    }
}
