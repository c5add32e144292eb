/*
 * Lists the transport protocols a request can choose; RequestBean defaults to HTTP.
 */
package com.android.thinkive.framework.network;

public enum ProtocolType {

    HTTP, SOCKET, OKHTTP
}
