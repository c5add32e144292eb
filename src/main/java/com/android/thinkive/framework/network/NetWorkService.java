package com.android.thinkive.framework.network;

import android.text.TextUtils;

import com.android.thinkive.framework.network.http.CookieUtils;
import com.android.thinkive.framework.network.http.HttpService;
import com.android.thinkive.framework.network.http.JsonErrorResponseListener;
import com.android.thinkive.framework.network.http.TKVolleyError;
import com.android.thinkive.framework.storage.MemoryStorage;
import com.android.thinkive.framework.util.FlowNoGenerater;
import com.android.thinkive.framework.util.NetRequestUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The framework's request entry: gives each request its sequence and sends it by its protocol.
 * A cancelled sequence gets no answer.
 */
public class NetWorkService {

    private static final NetWorkService INSTANCE = new NetWorkService();

    private final Set<Integer> mCancelFlows = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());

    private NetWorkService() {
        if (NetWorkTipsManager.getInstance().getTipsMap().isEmpty()) {
            NetWorkTipsManager.getInstance().loadNetworkDefaultTips();
        }
    }

    public static NetWorkService getInstance() {
        return INSTANCE;
    }

    public void request(RequestBean requestBean, ResponseListener<JSONObject> listener) {
        if (requestBean.getSequence() == 0) {
            requestBean.setSequence(FlowNoGenerater.getInstance().generaterFlowNo());
        }
        requestBean.setStartTime(System.currentTimeMillis());
        if (requestBean.getProtocolType() == ProtocolType.SOCKET) {
            new JsonErrorResponseListener(requestBean, listener).onErrorResponse(
                    new TKVolleyError("-100004", "socket requests are not in this build", null));
        } else {
            HttpService.getInstance().request(requestBean, listener);
        }
    }

    /**
     * The answer of the request of that sequence is not delivered; the listeners drop the flag when
     * it comes.
     */
    public void cancelRequest(RequestBean requestBean) {
        mCancelFlows.add(requestBean.getSequence());
    }

    public boolean isCancelRequest(int sequence) {
        return mCancelFlows.contains(sequence);
    }

    public void removeCancelRequestFlow(int sequence) {
        mCancelFlows.remove(sequence);
    }

    /**
     * Adds the cookies of cookieStr ("a=1; b=2") to those sent with every request.
     */
    public void setCookie(String url, String cookieStr) {
        if (TextUtils.isEmpty(cookieStr)) {
            return;
        }
        LinkedHashMap<String, String> cookieMap = CookieUtils.formatCookieStrToMap(
                HttpService.sCookieMap.get(NetRequestUtil.COOKIE_KEY), cookieStr);
        HttpService.sCookieMap.put(NetRequestUtil.COOKIE_KEY, cookieMap);
        new MemoryStorage().saveData(NetRequestUtil.COOKIE_KEY, CookieUtils.formatCookieMapToStr(cookieMap));
    }

    /**
     * The cookies sent with every request, whichever the url.
     */
    public String getCookie(String url) {
        return new MemoryStorage().loadData(NetRequestUtil.COOKIE_KEY);
    }
}
