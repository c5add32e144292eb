package com.jalvirex.framework.support.message;

import com.android.thinkive.framework.js.ICallBack;
import com.android.thinkive.framework.util.FlowNoGenerater;
import com.android.thinkive.framework.view.MyWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native code's message to a page: {@code javascript:callMessage({funcNo, ...})}; with a callback,
 * {@code callMessage({funcNo, flowNo, ...}, 1)}, and the page answers through its web view's
 * H5CallBackManager under that flowNo.
 */
public class TkSendH5MsgHelper {

    private String mSourceModule;
    private String mTargetModule;
    private int mFlowNo;

    public static TkSendH5MsgHelper getInstance() {
        return new TkSendH5MsgHelper();
    }

    public TkSendH5MsgHelper initSourceModule(String sourceModule) {
        mSourceModule = sourceModule;
        return this;
    }

    public TkSendH5MsgHelper initTargetModule(String targetModule) {
        mTargetModule = targetModule;
        return this;
    }

    public TkSendH5MsgHelper initFlowNo(int flowNo) {
        mFlowNo = flowNo;
        return this;
    }

    public void sendTo(MyWebView webView, int funcNo, JSONObject param) {
        sendToForCallBack(webView, funcNo, param, null);
    }

    public void sendToForCallBack(MyWebView webView, int funcNo, JSONObject param, ICallBack callBack) {
        if (webView == null) {
            return;
        }
        JSONObject json = param == null ? new JSONObject() : param;
        try {
            json.put("funcNo", funcNo);
            if (mSourceModule != null) {
                json.put("sourceModule", mSourceModule);
            }
            if (mTargetModule != null) {
                json.put("moduleName", mTargetModule);
            }
            if (callBack != null) {
                if (mFlowNo == 0) {
                    mFlowNo = FlowNoGenerater.getInstance().generaterFlowNo();
                }
                json.put("flowNo", mFlowNo);
                webView.getH5CallBackManager().registerCallBack(String.valueOf(mFlowNo), callBack);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:callMessage(" + json + (callBack != null ? ",1)" : ")"));
    }
}
