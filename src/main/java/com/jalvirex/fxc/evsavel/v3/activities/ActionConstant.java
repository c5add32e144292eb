/*
 * Shared constants: integer result codes that callback handlers switch on, an action string, and
 * two string markers for leave messages.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

public interface ActionConstant {
    int OK = 0;
    int SERVER_ERROR = 1;
    int NETWORK_ERROR = 2;
    int USER_NOT_LOGIN = 3;
    int LOGIN_OTHER_PLACE = 4;
    int INTERNAL_ERROR = 5;

    public static final String ACTION_VIDEO_RESULT = "com.jalvirex.mobile.video";
    String MSG_USER_LEAVE = "-2";
    String MSG_SEAT_LEAVE = "-1";
}
