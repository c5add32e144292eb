package com.jalvirex.fxc.open.base.common;

import java.util.Map;

import org.json.JSONObject;

/**
 * Receives business events raised natively or from H5 pages.
 */
public interface IStatisticEventHandler {

    /**
     * 业务事件上报
     *
     * @param event 事件类型
     * @param params 事件参数
     */
    void onEvent(StatisticEvent event, Map<String, ?> params);

    /**
     * H5页面触发的业务事件
     * @param eventId 事件ID
     * @param params 事件参数
     */
    void onH5Event(String eventId, JSONObject params);
}
