package com.jalvirex.fxc.tchat.video.queue.requests;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Scheduler task that posts the cancel-queue request (funcNo 501302) to the map's "url" with the given
 * headers; every other entry of the map is sent as a parameter.
 */
public class CancelQueueRequest implements CallBack.SchedulerCallBack {

    private HashMap<String, String> mParameter;

    private HashMap<String, String> requestHeaders;

    private ResponseListener<JSONObject> listener;

    private String url;

    public CancelQueueRequest(HashMap<String, String> parameter, HashMap<String, String> requestHeaders, ResponseListener<JSONObject> listener) {
        mParameter = parameter;
        this.requestHeaders = requestHeaders;
        this.listener = listener;
        url = mParameter.remove("url");
        mParameter.put("funcNo", "501302");
    }

    @Override
    public void handler(MessageAction action) {
        NetWorkRequestCompat.request(url, mParameter, requestHeaders, listener);
    }
}
