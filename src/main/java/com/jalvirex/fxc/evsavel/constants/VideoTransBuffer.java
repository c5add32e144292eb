/*
 * String codes for messages. "USR:" entries carry a numeric type and end with a colon, so text can
 * follow. "SYS:" entries are whole codes: 1000x for session events, 2000x for seat rejection
 * reasons and 30001 for queueing.
 */
package com.jalvirex.fxc.evsavel.constants;

/**
 * Holds constants only; the values are compared as exact strings or prefixes, so changing one
 * changes what matches.
 */
public class VideoTransBuffer {
    /**
     * 普通消息
     */
    public static final String TEXT_MSG = "USR:0:";

    /**
     * Toast消息
     */
    public static final String TOAST_MSG = "USR:1002:";

    /**
     * 富文本消息
     */
    public static final String RTF_MSG = "USR:1000:";

    /**
     * 用户退出房间
     */
    public static final String USER_LEAVE_ROOM = "SYS:10002";

    /**
     * 刷新IE
     */
    public final static String SEAT_REFRESH_IE = "SYS:10001";


    /**
     * 同意见证
     */
    public final static String WITNESS_SUCCESS = "SYS:10000";


    /**
     * 坐席未登录
     */
    public final static String REJECT_REASON1 = "SYS:20001";

    /**
     * 坐席人员未就绪 ：（未点击坐席就绪按钮）
     */
    public final static String REJECT_REASON2 = "SYS:20002";

    /**
     * 坐席人员正忙 ：（已经在和其他用户连线）
     */
    public final static String REJECT_REASON3 = "SYS:20003";

    /**
     * 坐席人员忙碌 ： 中间状态
     */
    public final static String REJECT_REASON5 = "SYS:20005";

    /**
     * 该客户未和当前坐席建立请求
     */
    public final static String REJECT_REASON6 = "SYS:20006";

    /**
     * 随机分配排队，不给用户提示，告知用户不要点示忙/在线按钮
     */
    public final static String REJECT_REASON4 = "SYS:20004";


    /**
     * 客户点击排队，不给客户提示
     */
    public final static String REJECT_QUEUE = "SYS:30001";
}
