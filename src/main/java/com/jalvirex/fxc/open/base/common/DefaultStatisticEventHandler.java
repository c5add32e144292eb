/*
 * Turns statistic events from the account-opening video flows into HTTP reports, posted to the URL
 * that each event's params carry under "eventUrl". onEvent hands an event first to the
 * one-way-video and liveness branch, and only falls back to the video-witness branch when the
 * first one sent nothing. Both branches pick an event number, result flag and message, copy every
 * non-null param as a string, add their own fields and post JSON through NetWorkService. Start
 * events only record timestamps in durationTimeCache, and the matching end event removes them to
 * report elapsed milliseconds. The witness branch also threads one flow number, learned from a
 * server reply, through its later reports.
 */
package com.jalvirex.fxc.open.base.common;

import android.text.TextUtils;

import com.android.thinkive.framework.network.NetChannelType;
import com.android.thinkive.framework.network.NetContentType;
import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.network.TkBusinessType;
import com.android.thinkive.framework.network.http.HttpRequestBean;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultStatisticEventHandler implements IStatisticEventHandler {

    /**
     * Maps a timer key to the System.currentTimeMillis() value stored when its start event
     * arrived; getEventDurationTime removes the entry, so each start yields at most one duration.
     */
    private Map<String, Long> durationTimeCache = new HashMap<>();

    private static final String TAG = "DefaultStatisticEventHandler";


    /**
     * Flow number shared by witness reports: cleared on queue start and on any one-way-video
     * start, filled from the first witness reply whose data holds eventFlowNo, and sent as
     * eventFlowNo on every witness request, as null until a reply has set it.
     */
    private String mEventFlowNo;

    @Override
    public void onEvent(StatisticEvent event, Map<String, ?> params) {
        MyLogger.i(TAG, "onEvent : " + event + ", params = " + params);
        //视频上报
        boolean flag = handleOpenEvent(event, params);;
        if(!flag){
            // 视频录见上报
            handleWitnessEvent(event, params);;
        }


    }


    @Override
    public void onH5Event(String eventId, JSONObject params) {
        // Only logs; no request is sent for events raised by H5 pages.
        MyLogger.i(TAG, "onH5Event : " + eventId + ", params = " + params);

    }


    //视频录见事件上报
    private boolean handleWitnessEvent(StatisticEvent event, Map<String, ?> params) {
        // A missing eventUrl means nothing is reported and no timer changes. Otherwise eventNo,
        // eventResult and eventId start with defaults that each case below may override.
        String eventUrl = (String) params.get("eventUrl");
        if (eventUrl == null) {
            return false;
        }
        String eventNo = "02003";//事件ID
        String eventResult = "1";//事件结果 0-失败，1-成功
        String eventMsg = null;
        String durationTime = null;
        String eventId= "video_witness";//事件类型
        switch (event) {
            case VIDEO_WITNESS_QUEUE_START:          // 用户加入排队
                durationTimeCache.put("video_queue_start", System.currentTimeMillis());
                // Queue start resets the flow number so the next reply can set a new one, and this
                // report sends eventType as null.
                eventId= null;
                mEventFlowNo = null;
                eventNo = "01001";
                eventMsg = TextUtils.isEmpty((String) params.get("event_err")) ?  "用户加入排队" :(String) params.get("event_err") ;
                break;
            case VIDEO_WITNESS_QUEUE_HOLD_DOWN:
                // errorNo "-10" selects event number 01003, any other value 01002; both report a
                // failed queue with the time since queue start.
                if("-10".equals((String) params.get("errorNo"))){
                    eventMsg = TextUtils.isEmpty(eventMsg) ?  "无坐席在线" :  (String) params.get("event_err");
                    eventNo = "01003";
                }else{
                    eventMsg = TextUtils.isEmpty(eventMsg) ?  "用户取消排队" :  (String) params.get("event_err");
                    eventNo = "01002";
                }
                eventId= "video_queue";
                eventResult = "0";
                durationTime = getEventDurationTime("video_queue_start");
                break;
            case VIDEO_WITNESS_QUEUE_ERROR:
                eventNo = "01004";
                eventId= "video_queue";
                eventMsg = (String) params.get("event_err");
                eventResult = "0";
                durationTime = getEventDurationTime("video_queue_start");
                break;
            case VIDEO_WITNESS_QUEUE_SUCCEED:
                // A successful queue sends no report: it drops the queue timer, so later queue
                // events get no duration, and starts the connect timer read by the connect failure
                // cases.
                durationTimeCache.remove("video_queue_start");  // 移除排队耗时计时
                durationTimeCache.put("video_connect_start", System.currentTimeMillis());  // P2P连接计时开始
                return false;
            case VIDEO_WITNESS_CONNECT_HOLD_DOWN:
                eventMsg = TextUtils.isEmpty((String) params.get("event_err")) ? "排队异常" : (String) params.get("event_err");
                eventId= "video_connect";
                eventResult = "0";
                durationTime = getEventDurationTime("video_connect_start");
                break;
            case VIDEO_WITNESS_CONNECT_ERROR:
                String errorNo = (String) params.get("errorNo");
                String event_err = (String) params.get("event_err");
                eventMsg = "用户连接异常";
                // Message choice, e.g. errorNo "-5" with an empty event_err gives the timeout
                // text, and "-3" with an empty event_err keeps the generic connection text; for
                // "-3", "-4" or any other code, a non-empty event_err replaces it.
                if ("-3".equals(errorNo) || "-4".equals(errorNo)) {
                    if (!TextUtils.isEmpty(event_err)) {
                        eventMsg = (String) params.get("event_err");
                    }
                } else if ("-5".equals(errorNo)) {
                    eventMsg = TextUtils.isEmpty(event_err) ? "用户连接超时" : (String) params.get("event_err");
                } else if (!TextUtils.isEmpty(event_err)) {
                    eventMsg = (String) params.get("event_err");
                }
                eventId= "video_connect";
                eventResult = "0";
                durationTime = getEventDurationTime("video_connect_start");
                break;
            case VIDEO_WITNESS_ROOM_HOLD_DOWN:
                eventMsg = TextUtils.isEmpty((String) params.get("event_err")) ? "用户挂断视频（点击挂断）" : (String) params.get("event_err");
                eventNo = "03003";
                eventResult = "0";
                break;
            case VIDEO_WITNESS_ROOM_ERROR:
                errorNo = (String) params.get("errorNo");
                event_err = (String) params.get("event_err");
                eventMsg = event_err;
                // Here eventMsg starts as event_err itself, and only "-6" and "-7" supply a
                // default text when it is empty.
                if ("-6".equals(errorNo)) {
                    eventMsg = TextUtils.isEmpty(event_err) ? "用户连接服务器失败" : (String) params.get("event_err");
                } else if ("-7".equals(errorNo)) {
                    eventMsg = TextUtils.isEmpty(event_err) ? "坐席连接异常" : (String) params.get("event_err");
                }
                eventNo = "03005";
                eventResult = "0";
                break;
            case VIDEO_WITNESS_ROOM_SUCCESS:
                errorNo = (String) params.get("errorNo");
                eventNo = "04001";
                eventResult = "1";
                eventMsg = (String) params.get("event_err");
                break;
            case VIDEO_WITNESS_ROOM_START:
                eventMsg = TextUtils.isEmpty((String) params.get("event_err")) ? "用户开始视频" : (String) params.get("event_err") ;
                eventNo = "03001";
                break;
            case VIDEO_WITNESS_ROOM_RESULT:
                eventMsg = (String) params.get("message");
                eventNo = "04001";
                break;
            case VIDEO_WITNESS_ROOM_REJECT:
                eventMsg = (String) params.get("event_err");
                eventNo = "04001";
                eventResult = "0";
                break;
            default:
                return false;
        }

        String url = eventUrl;
        HashMap<String, String> header = null;
        // requestHeaders is a JSON object string; each key becomes a header with its value as
        // text. A string that fails to parse leaves an empty header map, while an absent or empty
        // one keeps header null.
        String stringHeader = (String) params.get("requestHeaders");
        if (!TextUtils.isEmpty(stringHeader)) {
            header = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(stringHeader);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    header.put(key, jsonObject.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequestBean requestBean = new HttpRequestBean();
        HashMap<String, String> requestParams = new HashMap<>();
        // Every non-null param, eventUrl and requestHeaders included, is sent in its toString()
        // form; the fixed fields put below come later and so replace any caller value with the
        // same key.
        for (String key : params.keySet()) {
            Object o = params.get(key);
            if (o != null) {
                try {
                    requestParams.put(key, o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            requestParams.put("witnessType", "0");
            requestParams.put("eventType", eventId);
            requestParams.put("eventNo", eventNo);
            // eventId carries the event number, the same as eventNo, while eventType carries the
            // category chosen above.
            requestParams.put("eventId", eventNo);
            requestParams.put("eventFlowNo", mEventFlowNo);
            long eventTime = System.currentTimeMillis();
            requestParams.put("eventTime", eventTime + "");
            requestParams.put("takerType", "02");
            // The result goes out under both result and eventResult, and the message under both
            // eventMsg and opfailMsg; the duration is added only when a start time was found.
            if (!TextUtils.isEmpty(eventResult)) {
                requestParams.put("result", eventResult);
            }
            if (!TextUtils.isEmpty(eventResult)) {
                requestParams.put("eventResult", eventResult);
            }
            if (!TextUtils.isEmpty(durationTime)) {
                requestParams.put("durationTime", durationTime);
            }
            if (!TextUtils.isEmpty(eventMsg)) {
                requestParams.put("eventMsg", eventMsg);
            }
            if (!TextUtils.isEmpty(eventMsg)) {
                requestParams.put("opfailMsg", eventMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestBean.setUrlAddress(url);
        requestBean.setParam(requestParams);
        // Catching Throwable also covers linkage errors, so when this setter or constant is not
        // available at runtime, the request falls back to the channel type looked up by the same
        // name.
        try {
            requestBean.setTkBusinessType(TkBusinessType.JALVIREX_SPRING);
        }catch(Throwable e){
            requestBean.setNetChannelType(NetChannelType.valueOf("JALVIREX_SPRING"));
        }
        requestBean.setNetContentType(NetContentType.JSON);
        requestBean.setHeader(header);
        NetWorkService.getInstance().request(requestBean, new NetWorkRequestCompat.MainThreadResponseListener<>(new ResponseListener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLogger.i(TAG, "onEventResponse : " + response);
                try {
                    JSONObject jData = response.optJSONObject("data");
                    // Only the first reply after a reset sets the flow number; a reply without a
                    // data object ends in the catch and leaves it empty for a later reply to fill.
                    if (TextUtils.isEmpty(mEventFlowNo)) {
                        mEventFlowNo = jData.optString("eventFlowNo");
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onErrorResponse(Exception ex) {
                MyLogger.i(TAG, "onErrorResponse : " + ex.getMessage());
            }
        }));
        return true;
    }

    //一问一答事件
    private boolean handleOpenEvent(StatisticEvent event, Map<String, ?> params) {
        // The defaults match the smart one-way result: event number 06109 paired with start event
        // number 06102. The other result cases replace both, and liveness detection drops the
        // start number.
        String eventUrl = (String) params.get("eventUrl");
        if (eventUrl == null) {
            return false;
        }
        String eventNo = "06109";
        String eventResult = "1";
        String eventMsg = null;
        String durationTime = null;
        String startEventNo = "06102";
        switch (event) {
            case TK_NORMAL_ONE_WAY_VIDEO_START:
            case TK_TCHAT_ONE_WAY_VIDEO_START:
            case TK_SMART_ONE_WAY_VIDEO_START:
                // A one-way start only clears the shared flow number and starts the recording
                // timer; it returns false, so onEvent still offers the event to the witness
                // branch.
                mEventFlowNo = null;
                durationTimeCache.put("kh_dxrecord_start", System.currentTimeMillis());  // 录制计时开始
                return false;
            case TK_SMART_ONE_WAY_VIDEO_RESULT:
                String errorNo = (String) params.get("errorNo");
                eventMsg = (String) params.get("event_err");
                durationTime = getEventDurationTime("kh_dxrecord_start");
                // errorNo "0" maps to result "1"; any other value, null included, maps to "0".
                if("0".equals(errorNo)){
                    eventResult = "1";
                }else{
                    eventResult = "0";
                }
                break;
            case TK_NORMAL_ONE_WAY_VIDEO_RESULT:
                errorNo = (String) params.get("errorNo");
                eventMsg = (String) params.get("event_err");
                durationTime = getEventDurationTime("kh_dxrecord_start");
                if("0".equals(errorNo)){
                    eventResult = "1";
                }else{
                    eventResult = "0";
                }
                eventNo = "06009";
                startEventNo = "06002";
                break;
            case TK_TCHAT_ONE_WAY_VIDEO_RESULT:
                errorNo = (String) params.get("errorNo");
                eventMsg = (String) params.get("event_err");
                durationTime = getEventDurationTime("kh_dxrecord_start");
                if("0".equals(errorNo)){
                    eventResult = "1";
                }else{
                    eventResult = "0";
                }
                eventNo = "06211";
                startEventNo = "06202";
                break;
            case TK_LIVE_DETECT_RESULT:
                errorNo = (String) params.get("errorNo");
                eventMsg = (String) params.get("event_err");
                if("0".equals(errorNo)){
                    eventResult = "1";
                }else{
                    eventResult = "0";
                }
                String actionGroup = (String) params.get("actionGroup");
                // The action list replaces event_err as the message, with each digit turned into
                // its action name, e.g. "031" gives "眨眼摇头张嘴". The names contain no digits, so the
                // chained replaces do not alter each other's output.
                eventMsg = actionGroup.replace("0", "眨眼").replace("1", "张嘴").replace("2", "点头").replace("3", "摇头");
                eventNo = "05004";
                startEventNo = null;
                break;
            default:
                return false;
        }

        String url = eventUrl;
        HashMap<String, String> header = null;
        String stringHeader = (String) params.get("requestHeaders");
        if (!TextUtils.isEmpty(stringHeader)) {
            header = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(stringHeader);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    header.put(key, jsonObject.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequestBean requestBean = new HttpRequestBean();
        HashMap<String, String> requestParams = new HashMap<>();
        for (String key : params.keySet()) {
            Object o = params.get(key);
            if (o != null) {
                try {
                    requestParams.put(key, o.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Unlike the witness branch, this request sends no flow number, no eventType and no
            // duplicate result or message keys, and the reply is only logged.
            requestParams.put("eventNo", eventNo);
            long eventTime = System.currentTimeMillis();
            requestParams.put("eventTime", eventTime + "");
            requestParams.put("takerType", "02");
            if (!TextUtils.isEmpty(eventResult)) {
                requestParams.put("eventResult", eventResult);
            }
            if (!TextUtils.isEmpty(durationTime)) {
                requestParams.put("durationTime", durationTime);
            }
            if (!TextUtils.isEmpty(startEventNo)) {
                requestParams.put("startEventNo", startEventNo);
            }
            if (!TextUtils.isEmpty(eventMsg)) {
                requestParams.put("eventMsg", eventMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestBean.setUrlAddress(url);
        requestBean.setParam(requestParams);
        try {
            requestBean.setTkBusinessType(TkBusinessType.JALVIREX_SPRING);
        }catch(Throwable e){
            requestBean.setNetChannelType(NetChannelType.valueOf("JALVIREX_SPRING"));
        }
        requestBean.setNetContentType(NetContentType.JSON);
        requestBean.setHeader(header);
        MyLogger.i(TAG, "eventRequest : " + requestParams.toString());
        NetWorkService.getInstance().request(requestBean, new NetWorkRequestCompat.MainThreadResponseListener<>(new ResponseListener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                MyLogger.i(TAG, "onEventResponse : " + response);
            }

            @Override
            public void onErrorResponse(Exception ex) {
                MyLogger.i(TAG, "onErrorResponse : " + ex.getMessage());
            }
        }));
        return true;
    }

    private String getEventDurationTime(String key) {
        // Removing the start time means a second end event without a new start gets null. Example:
        // start stored at 1000, now 4500, result "3500" milliseconds.
        Long eventStartTime = durationTimeCache.remove(key);
        String durationTime = null;
        if (eventStartTime != null) {
            durationTime = (System.currentTimeMillis() - eventStartTime) + "";
        }
        return durationTime;
    }


}
