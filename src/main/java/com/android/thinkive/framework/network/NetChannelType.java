package com.android.thinkive.framework.network;

/**
 * 网络通道
 *
 */

public enum NetChannelType {
    /**
     * jalvirex
     */
    JALVIREX,

    /**
     * jalvirex spring
     */
    JALVIREX_SPRING,

    /**
     * geer
     */
    GEER,

    /**
     * infosec
     */
    INFOSEC,
}
