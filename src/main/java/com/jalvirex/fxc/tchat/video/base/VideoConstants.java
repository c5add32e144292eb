/*
 * Shared codes for the video queue flow: negative integer error codes that the presenter passes to
 * the view's error toast, and "SYS:"-prefixed string codes grouped into 10000, 20000 and 30000
 * ranges.
 */
package com.jalvirex.fxc.tchat.video.base;

public class VideoConstants {

    /**
     * QueuePresenter passes this to toastErrorMsg when the apply-video request itself fails, not
     * when the server answers with an error.
     */
    public static int ERROR_CODE_NETWORK_ERROR = -9;//网络请求出错

    public static int ERROR_CODE_USER_CANCEL = -1;//用户主动取消排队
    /**
     * Used for any queue response whose error_no is neither 0 nor -999.
     */
    public static int ERROR_CODE_QUEUE_ERROR = -2;//排队出错
    public static int ERROR_CODE_CONNECT_SERVER_ERROR = -3;//连接服务器错误
    public static int ERROR_CODE_ENTERROOM_ERROR = -4;//进入房间错误
    public static int ERROR_CODE_SERVICE_ENTERROOM_TIMEOUT = -5;//客服进入房间超时
    public static int ERROR_CODE_LOCAL_CONNECT_ERROR = -6;//连接本地失败
    public static int ERROR_CODE_SERVICE_CONNECT_ERROR = -7;//服务连接异常
    /**
     * Same value as the error_no that sendQueueRequest checks, where it opens the logout dialog
     * instead of an error toast.
     */
    public static int ERROR_CODE_NOT_LOGIN = -999;//未登录异常
    public static int ERROR_CODE_NO_STAFF_ONLINE = -10;//无座席在线
    public static int ERROR_CODE_QUEUE_LIMIT = -11;//排队人数上限

    public static String WITNESS_SUCCESS = "SYS:10000";//见证成功
    public static String SEAT_REFRESH_IE = "SYS:10001";
    public static String USER_LEAVE_ROOM = "SYS:10002";//用户退出房间


    /**
     * The six reject codes differ only in their last digit, 20001 to 20006.
     */
    public static String REJECT_REASON1 = "SYS:20001";//拒绝原因1
    public static String REJECT_REASON2 = "SYS:20002";//拒绝原因2
    public static String REJECT_REASON3 = "SYS:20003";//拒绝原因3
    public static String REJECT_REASON4 = "SYS:20004";//拒绝原因4
    public static String REJECT_REASON5 = "SYS:20005";//拒绝原因5
    public static String REJECT_REASON6 = "SYS:20006";//拒绝原因6

    public static String REJECT_QUEUE = "SYS:30001";//拒绝排队
}
