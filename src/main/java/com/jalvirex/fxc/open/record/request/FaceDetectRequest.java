/*
 * Sends one network request once it is scheduled. The constructor reads the "url" entry from the
 * parameter map and then removes it, so only the real parameters are sent. When handler runs, the
 * remaining parameters, along with any added through setParameter, go to that url with the given
 * headers, and the response goes to the listener.
 */
package com.jalvirex.fxc.open.record.request;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 网络请求类
 */
public class FaceDetectRequest implements CallBack.SchedulerCallBack{

    private HashMap<String, String> mParameter;

    private ResponseListener<JSONObject> listener;

    private String url;

    private HashMap<String, String> requestHeaders;

    public FaceDetectRequest(HashMap<String, String> parameter, HashMap<String, String> requestHeaders, ResponseListener<JSONObject> listener) {
        mParameter = parameter;
        this.listener = listener;
        url = mParameter.get("url");
        this.requestHeaders = requestHeaders;
        // This removes the entry from the caller's own map. It must come after the get on the line
        // above, or url would be null.
        mParameter.remove("url");
    }

    /**
     * Takes effect only if called before handler runs, because handler reads the map at that
     * moment.
     */
    public void setParameter(String key, String value) {
        mParameter.put(key, value);
    }

    @Override
    public void handler(MessageAction messageAction) {
        NetWorkRequestCompat.request(url, mParameter, requestHeaders, listener);
    }
}
