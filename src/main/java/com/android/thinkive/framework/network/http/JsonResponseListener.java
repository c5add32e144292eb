/*
 * Passes a successful JSON response to a framework ResponseListener unless NetWorkService marks
 * the request's sequence as cancelled. Before delivery it reports the response's execution time,
 * error number and error info to AnalyticsUtil, and it clears the sequence's cancel flag whether
 * or not delivery happened.
 */
package com.android.thinkive.framework.network.http;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.AnalyticsUtil;
import com.android.volley.Response;

import org.json.JSONObject;

public class JsonResponseListener implements Response.Listener<JSONObject> {

    private RequestBean requestBean;
    private ResponseListener<JSONObject> mResponseListener;

    public JsonResponseListener(RequestBean requestBean, ResponseListener<JSONObject> responseListener) {
        this.requestBean = requestBean;
        this.mResponseListener = responseListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        if(requestBean == null) {
            if(mResponseListener != null) {
                mResponseListener.onResponse(response);
            }
            return;
        }
        if(!NetWorkService.getInstance().isCancelRequest(requestBean.getSequence())) {
            try {
                // Missing fields default to "0" for time and error number and to an empty string
                // for info, so a response without them is reported with error number "0".
                AnalyticsUtil.collectNetworkException(requestBean, response.optString("excute_time", "0"), response.optString("errorNo", "0"), response.optString("errorInfo", ""));
                if(mResponseListener != null) {
                    mResponseListener.onResponse(response);
                }
            }catch(Throwable e) {
                e.printStackTrace();
            }
        }
        NetWorkService.getInstance().removeCancelRequestFlow(requestBean.getSequence());
    }
}
