/*
 * Runs statistic events on one background thread through a replaceable handler. The singleton is
 * built in a static initializer whose constructor starts a HandlerThread; onEvent and onH5Event
 * post each call to its looper, so events run one at a time in post order, off the caller's
 * thread, with any Throwable logged.
 */
package com.jalvirex.fxc.open.base.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * 统计埋点辅助类（统计数据的数据，由外面的IStatisticEventHandler指定）
 */
public class TKStatisticEventHelper {

    private static final String TAG = "TKStatisticEventHelper";

    private static TKStatisticEventHelper sInstance;
    /**
     * Starts as the default handler; setting null turns both event methods into no-ops, since they
     * skip posting when this is null.
     */
    private IStatisticEventHandler eventHandler = new DefaultStatisticEventHandler();
    private final HandlerThread myHandlerThread;
    private final Handler handler;

    public static TKStatisticEventHelper getInstance() {
        return sInstance;
    }

    static {
        sInstance = new TKStatisticEventHelper();
    }

    /**
     * 私有构造方法
     */
    private TKStatisticEventHelper(){
        myHandlerThread = new HandlerThread("StatisticEvent-Handler-Thread");
        myHandlerThread.start();
        // Bound to the new thread's looper, so every posted runnable runs on that thread.
        handler = new Handler(myHandlerThread.getLooper());
    }

    /**
     * 设置自定义的事件处理器
     * @param eventHandler
     */
    public void setEventHandler(IStatisticEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * open plugin客户端埋点事件
     * @param event
     * @param params
     */
    public void onEvent(final StatisticEvent event, final Map<String, ?> params){
        if(eventHandler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        // The field is read when the runnable runs, so a handler set after posting
                        // but before running receives the event.
                        eventHandler.onEvent(event, params);
                    } catch (Throwable e){
                        Log.e(TAG, "埋点异常", e);
                    }
                }
            });
        }
    }

    /**
     * open plugin中H5埋点处理
     * @param eventId
     * @param params
     */
    public void onH5Event(final String eventId, final JSONObject params){
        if(eventHandler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        eventHandler.onH5Event(eventId, params);
                    } catch (Throwable e){
                        Log.e(TAG, "埋点异常", e);
                    }
                }
            });
        }
    }
}
