package com.android.thinkive.framework.message;

import android.app.Activity;

import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONObject;

/**
 * A message between a page, a native caller and the handler or module that answers it: the
 * function number (msgId), its JSON content and where it comes from and goes to.
 */
public class AppMessage {

    private int msgId;
    private JSONObject content;
    private String sourceModule;
    private String targetModule;
    private int flowNo;
    private String isJsCallBack;
    private ICallBack callBack;
    private MyWebView webView;
    private Activity curActivity;

    public AppMessage(int msgId, JSONObject content) {
        this(null, msgId, content);
    }

    public AppMessage(String targetModule, int msgId, JSONObject content) {
        this.targetModule = targetModule;
        this.msgId = msgId;
        this.content = content != null ? content : new JSONObject();
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public String getSourceModule() {
        return sourceModule;
    }

    public void setSourceModule(String sourceModule) {
        this.sourceModule = sourceModule;
    }

    public String getTargetModule() {
        return targetModule;
    }

    public void setTargetModule(String targetModule) {
        this.targetModule = targetModule;
    }

    public int getFlowNo() {
        return flowNo;
    }

    public void setFlowNo(int flowNo) {
        this.flowNo = flowNo;
    }

    /**
     * "1" when the caller waits for an asynchronous answer through {@link #getCallBack()}.
     */
    public String getIsJsCallBack() {
        return isJsCallBack;
    }

    public void setIsJsCallBack(String isJsCallBack) {
        this.isJsCallBack = isJsCallBack;
    }

    public ICallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    public MyWebView getWebView() {
        return webView;
    }

    public void setWebView(MyWebView webView) {
        this.webView = webView;
    }

    public Activity getCurActivity() {
        return curActivity;
    }

    public void setCurActivity(Activity curActivity) {
        this.curActivity = curActivity;
    }
}
