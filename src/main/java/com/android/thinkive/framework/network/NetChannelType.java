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
     * geer
     */
    GEER,

    /**
     * infosec
     */
    INFOSEC,
}
