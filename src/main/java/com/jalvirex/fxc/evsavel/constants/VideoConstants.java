/*
 * Negative integer codes for failures during connect, queue, room entry and login, with user
 * cancel as -1 and not-logged-in as -999.
 */
package com.jalvirex.fxc.evsavel.constants;

/**
 * The fields are public static but not final, so any code can reassign them.
 */
public class VideoConstants {
    public static int ERROR_CODE_USER_CANCEL = -1;
    public static int ERROR_CODE_QUEUE_ERROR = -2;
    public static int ERROR_CODE_CONNECT_SERVER_ERROR = -3;
    public static int ERROR_CODE_ENTERROOM_ERROR = -4;
    public static int ERROR_CODE_SERVICE_ENTERROOM_TIMEOUT = -5;
    public static int ERROR_CODE_LOCAL_CONNECT_ERROR=-6;            //本地连接失败
    public static int ERROR_CODE_SERVICE_CONNECT_ERROR=-7;    //服务端连接失败
    public static int ERROR_CODE_NETWORK_ERROR = -9;
    public static int ERROR_CODE_NO_STAFF_ONLINE = -10;         //坐席全忙
    public static int ERROR_CODE_QUEUE_LIMIT = -11;             //排队人数超过限制
    public static int ERROR_CODE_NOT_LOGIN = -999;              //未登录

}
