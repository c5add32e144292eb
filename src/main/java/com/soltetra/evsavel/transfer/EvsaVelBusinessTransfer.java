/*
 * Forwards business requests as JSON to the core SDK, either asynchronously with a per-request
 * callback and timeout, or synchronously by returning the SDK reply. asyncTransfer stores the
 * callback under the request's requestId, queues a deadline node on the timer task, wraps the
 * request and passes it to SDKControl. The reply later reaches OnEvsaVelCoreSDKEvent, which marks
 * the requestId as succeeded in the timer task and calls onSuccess. When a node's deadline passes
 * without success, the timer task posts message 1 to the Handler, which calls onFailure if the
 * callback is still registered.
 */
package com.soltetra.evsavel.transfer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.EvsaVelErrorMsg;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.HashMap;

public class EvsaVelBusinessTransfer {
    private static EvsaVelBusinessTransfer sInstance = null;
    /**
     * Callbacks are keyed by requestId. Both the success path and the timeout path remove the
     * entry after calling back, so a later event for the same id finds nothing to call. A repeated
     * requestId overwrites the earlier callback.
     */
    private HashMap<String, BusinessTransferCallBack> mCallBacks = new HashMap<>();

    /**
     * The same value sets the timer node's deadline in seconds and the SDK's timeout in
     * milliseconds.
     */
    private int mTimeout = 10; // 单位 秒
    /**
     * This is fetched once at construction; if it is null, both transfer methods log the fact and
     * return.
     */
    private EvsaVelCoreSDK mEvsaVelCoreSDK = EvsaVelCoreSDK.getInstance(null);
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String requestId = (String)msg.obj;
            switch (msg.what) {
                // Only reached when the poller reports no success in time; message 0 (success) is
                // ignored because OnEvsaVelCoreSDKEvent has already invoked onSuccess.
                case 1: // 超时处理
                    // If the reply already arrived and removed the callback, this timeout does
                    // nothing.
                    if (mCallBacks.containsKey(requestId)) {
                        EvsaVelCoreSDK.SetSDKOptionString(135, "BusinessTransfer Request timed out without response, requestId:" + requestId);
                        BusinessTransferCallBack businessTransferCallBack = mCallBacks.get(requestId);
                        businessTransferCallBack.onFailure(new EvsaVelResult(1000010, EvsaVelErrorMsg.getErrorMsg(1000010)));
                        mCallBacks.remove(requestId);
                    }
            }
        }
    };
    private EvsaVelBusinessTimerTask mTimeOutTask = new EvsaVelBusinessTimerTask();

    private EvsaVelBusinessTransfer() {
        // The polling thread starts with the instance and keeps running until
        // cancelBusinessRequest or finalize shuts it down.
        mTimeOutTask.startup();
    }

    /* @APIName setTimeout
     * @Description 设置超时时间
     * @param timeout，单位秒，为0时使用10秒
     */
    public void setTimeout(int timeout){
        // Only zero is replaced by 10; negative values are kept. For example, -1 gives a deadline
        // of -1000 ms, which no elapsed time is below, so the request fails on the first tick. The
        // new value applies only to requests sent after the call.
        this.mTimeout = (timeout == 0)? 10: timeout;
    }
    /* @APIName getInstance
     */
    public static EvsaVelBusinessTransfer getInstance() {
        if (sInstance == null) {
            synchronized (EvsaVelBusinessTransfer.class) {
                // This second check inside the lock stops a thread that waited for the lock from
                // creating another instance.
                if (sInstance == null) {
                    sInstance = new EvsaVelBusinessTransfer();
                }
            }
        }
        return sInstance;
    }
    /* @APIName OnEvsaVelCoreSDKEvent
     * @Description 接收来自平台层响应数据
     * @param eventType,data
     */
    public void OnEvsaVelCoreSDKEvent(int eventType, String data) {
        EvsaVelCoreSDK.SetSDKOptionString(135, "BusinessTransfer Response Data: " + data);
        JSONObject dataJSON = null;
        try {
            dataJSON = new JSONObject(data);
            if (!dataJSON.has("requestId")) {
                EvsaVelCoreSDK.SetSDKOptionString(135, "BusinessTransfer Response Data not has requestId");
                return;
            }
        } catch (Exception e) {
            // If parsing fails, dataJSON stays null and the method ends after logging.
            e.printStackTrace();
            EvsaVelCoreSDK.SetSDKOptionString(135, "BusinessTransfer Response Data Json Analysis Exception: " + e.fillInStackTrace());
        }
        if (dataJSON != null) {
            String requestId = dataJSON.optString("requestId");
            // optString yields an empty string when the key is absent, and an empty id is ignored.
            if(requestId != null && !"".equals(requestId) ){
                // Recording success first stops the pending node from timing out. The flag is
                // recorded even when no callback is registered for it.
                mTimeOutTask.notifyResult(requestId, true);
                if (mCallBacks.containsKey(requestId)) {
                    BusinessTransferCallBack businessTransferCallBack = mCallBacks.get(requestId);
                    businessTransferCallBack.onSuccess(dataJSON);
                    mCallBacks.remove(requestId);
                }
            }
        }
    }
    /* @APIName asyncTransfer
     * @Description 异步转发请求
     * @param requestJson,businessTransferCallBack
     */
    public void asyncTransfer(String requestJson, BusinessTransferCallBack businessTransferCallBack) {
        // Null input returns silently, and no callback is invoked.
        if (requestJson == null || businessTransferCallBack == null) {
            return;
        }
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " +  mEvsaVelCoreSDK);
            return;
        }
        // Malformed JSON throws here, before anything is registered; nothing in this method
        // catches it.
        JSONObject reQuestJSON = new JSONObject(requestJson);
        if(!reQuestJSON.has("requestId")){
            businessTransferCallBack.onFailure(new EvsaVelResult(1000011, EvsaVelErrorMsg.getErrorMsg(1000011)));
            EvsaVelCoreSDK.SetSDKOptionString(135, "BusinessTransfer Request Data requestId = null");
            return;
        }
        String requestId = reQuestJSON.getString("requestId");
        // The callback is registered before the request is sent, so an early reply can find it.
        mCallBacks.put(requestId, businessTransferCallBack); //缓存回调事件

        EvsaVelBusinessTimerTask.Node node = new EvsaVelBusinessTimerTask.Node();
        node.sendTime = System.currentTimeMillis();       //发起请求的时间
        node.event = mCallBacks;
        node.timeStamp = mTimeout; // 超时时间,秒为单位
        node.flag = requestId;
        // The timer task calls this lambda on its polling thread. Posting to mHandler moves the
        // failure handling onto the Handler's thread. A send time of 0 lies in the past, so the
        // message is delivered without delay.
        node.onResultEvent = flag -> {
            Message msg = mHandler.obtainMessage();
            if (flag) {
                msg.what = 0;
            } else {
                msg.what = 1;
            }
            msg.obj = requestId;
            mHandler.sendMessageAtTime(msg, 0);
        };
        mTimeOutTask.addNode(node);

        JSONObject requestWrapperJSON = new JSONObject(); // 封装请求
        requestWrapperJSON.put("sync", 0); // 0:异步、 1:同步
        // With the default timeout of 10 this is 10000 ms.
        requestWrapperJSON.put("timeout", mTimeout * 1000); // 毫秒
        requestWrapperJSON.put("datatype", 10000); // 为业务转发请求
        requestWrapperJSON.put("strparam", requestJson);

        requestJson = requestWrapperJSON.toString();

        EvsaVelCoreSDK.SetSDKOptionString(135, "BusinessTransfer Request Data: " + requestJson);
        // The reply comes back later through OnEvsaVelCoreSDKEvent.
        mEvsaVelCoreSDK.SDKControl(100, requestJson);
    }

    /* @APIName syncTransfer
     * @Description 同步转发请求
     * @param requestJson
     */
    public String syncTransfer(String requestJson) {
        if (requestJson == null) {
            return "";
        }
        if (mEvsaVelCoreSDK == null) {
            EvsaVelJournal.error("mEvsaVelCoreSDK = " +  mEvsaVelCoreSDK);
            return "";
        }
        JSONObject requestWrapperJSON = new JSONObject(); // 封装请求
        requestWrapperJSON.put("sync", 1); // 0:异步、 1:同步
        requestWrapperJSON.put("timeout", mTimeout * 1000); // 毫秒
        requestWrapperJSON.put("datatype", 10000); // 为业务转发请求
        requestWrapperJSON.put("strparam", requestJson);

        requestJson = requestWrapperJSON.toString();

        EvsaVelCoreSDK.SetSDKOptionString(135, "BusinessSyncTransfer Request Data: " + requestJson);
        String response = mEvsaVelCoreSDK.SDKControl(100, requestJson);

        return response;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        cancelBusinessRequest();
        mTimeOutTask.shutdown();
    }
    /* @APIName cancelBusinessRequest
     * @Description 取消业务请求（ 释放内部资源）
     */
    public void cancelBusinessRequest() {
        if (mCallBacks != null) {
            mCallBacks.clear();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if(mTimeOutTask!=null){
            mTimeOutTask.shutdown();
        }
    }
}
