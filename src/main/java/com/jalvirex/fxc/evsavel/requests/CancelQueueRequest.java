package com.jalvirex.fxc.evsavel.requests;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Business request 501302: cancel the queue or leave the room. The "url" entry is the endpoint and is not sent.
 */
public class CancelQueueRequest implements CallBack.SchedulerCallBack {

    private final HashMap<String, String> mParameter = new HashMap<>();

    private final ResponseListener<JSONObject> listener;

    private final String url;

    private final HashMap<String, String> requestHeaders;

    public CancelQueueRequest(Map<String, ?> parameter, HashMap<String, String> requestHeaders, ResponseListener<JSONObject> listener) {
        this(parameter, requestHeaders, listener, "501302");
    }

    protected CancelQueueRequest(Map<String, ?> parameter, HashMap<String, String> requestHeaders, ResponseListener<JSONObject> listener, String funcNo) {
        for (Map.Entry<String, ?> e : parameter.entrySet()) {
            if (e.getValue() != null) {
                mParameter.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        url = mParameter.remove("url");
        mParameter.put("funcNo", funcNo);
        this.requestHeaders = requestHeaders;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        NetWorkRequestCompat.request(url, mParameter, requestHeaders, listener);
    }
}
