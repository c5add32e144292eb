package com.jalvirex.fxc.evsavel.requests;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Business request 501301: apply for a seat (queue position, seat room). The "url" entry is the endpoint and is not sent.
 */
public class ApplyVideoRequest implements CallBack.SchedulerCallBack {

    private final HashMap<String, String> mParameter = new HashMap<>();

    private final ResponseListener<JSONObject> listener;

    private final String url;

    private final HashMap<String, String> requestHeaders;

    public ApplyVideoRequest(Map<String, ?> parameter, HashMap<String, String> requestHeaders, ResponseListener<JSONObject> listener) {
        for (Map.Entry<String, ?> e : parameter.entrySet()) {
            if (e.getValue() != null) {
                mParameter.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        url = mParameter.remove("url");
        mParameter.put("funcNo", "501301");
        this.requestHeaders = requestHeaders;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        NetWorkRequestCompat.request(url, mParameter, requestHeaders, listener);
    }
}
