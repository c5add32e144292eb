package com.android.thinkive.framework.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge's front door: sends a message to its handler or module and answers the caller,
 * at once (the returned JSON) or later (the callbacks below).
 */
public class MessageManager {

    private static MessageManager sInstance;

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager();
        }
        return sInstance;
    }

    /**
     * The same manager; the context is not needed.
     */
    public static MessageManager getInstance(Context context) {
        return getInstance();
    }

    /**
     * Routes the message (see MessageService.handlerMessage) and returns the handler's reply.
     */
    public String sendMessage(AppMessage appMessage) {
        return MessageService.getInstance().handlerMessage(appMessage);
    }

    public JSONObject buildMessageReturnJsonObj(int errorNo, String errorInfo, JSONArray results) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_no", errorNo);
            json.put("error_info", errorInfo == null ? "" : errorInfo);
            json.put("results", results == null ? new JSONArray() : results);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String buildMessageReturn(int errorNo, String errorInfo, JSONArray results) {
        return buildMessageReturnJsonObj(errorNo, errorInfo, results).toString();
    }

    /**
     * The later answer to a page's message: through the message's callback when the page asked
     * for one (isJsCallBack "1"), else to the page's web view as callMessage({funcNo: msgId, ...}).
     */
    public void onJsAsynCallback(AppMessage appMessage, JSONObject result) {
        if (appMessage == null) {
            return;
        }
        JSONObject json = result == null ? new JSONObject() : result;
        if ("1".equals(appMessage.getIsJsCallBack()) && appMessage.getCallBack() != null) {
            appMessage.getCallBack().callback(json.toString());
            return;
        }
        final MyWebView webView = appMessage.getWebView();
        if (webView == null) {
            return;
        }
        try {
            json.put("funcNo", appMessage.getMsgId());
            if (appMessage.getFlowNo() != 0) {
                json.put("flowNo", appMessage.getFlowNo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String url = "javascript:callMessage(" + json + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }

    /**
     * The later answer to a native caller: its callback, when the message came with one and not
     * from a page.
     */
    public void onNativeCallback(AppMessage appMessage, JSONObject result) {
        if (appMessage == null || appMessage.getCallBack() == null || "1".equals(appMessage.getIsJsCallBack())) {
            return;
        }
        appMessage.getCallBack().callback(result == null ? "{}" : result.toString());
    }
}
