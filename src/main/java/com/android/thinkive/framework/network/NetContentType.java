package com.android.thinkive.framework.network;

/**
 * 网络请求发送的数据类型
 *
 */

public enum NetContentType {
    NONE,

    /**
     * posty ?ab=cd
     */
    WWW_FORM,

    /**
     * json
     */
    JSON
}
