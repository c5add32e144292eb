package com.android.thinkive.framework.network.socket;

/**
 * The socket protocol of a request.
 */
public enum SocketType {
    A,
    TRADE,
    INFO,
    T_TRADE,
    TK_SOCKET
}
