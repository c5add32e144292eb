package com.jalvirex.adf.handler.message;

/**
 * Whether the page is owed a notice (60065) the next time the host comes to the front: 1 when it
 * is.
 */
public class H5NotifyState {

    public static int pendingNotify = 0;
}
