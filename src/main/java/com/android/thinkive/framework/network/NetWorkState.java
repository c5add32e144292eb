package com.android.thinkive.framework.network;

/**
 * The kind of network the device is on. The order is kept: a state's ordinal is its code
 * (NET_WORK_UNKNOWN is reported as 9).
 */
public enum NetWorkState {
    NET_WORK_NO,
    NET_WORK_2G,
    NET_WORK_3G,
    NET_WORK_4G,
    NET_WORK_WIFI,
    NET_WORK_UNKNOWN,
    NET_WORK_5G
}
