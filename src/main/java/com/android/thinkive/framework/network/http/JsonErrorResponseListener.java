/*
 * Passes a Volley request failure to a framework ResponseListener unless NetWorkService marks the
 * request's sequence as cancelled. TKVolleyError failures are also reported to AnalyticsUtil with
 * their error number, and the sequence's cancel flag is cleared afterwards in every case that has
 * a RequestBean.
 */
package com.android.thinkive.framework.network.http;

import com.android.thinkive.framework.network.NetWorkService;
import com.android.thinkive.framework.network.RequestBean;
import com.android.thinkive.framework.network.ResponseListener;
import com.android.thinkive.framework.util.AnalyticsUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class JsonErrorResponseListener implements Response.ErrorListener {
    private RequestBean requestBean;
    private ResponseListener<JSONObject> mResponseListener;

    public JsonErrorResponseListener(RequestBean requestBean, ResponseListener<JSONObject> responseListener) {
        this.requestBean = requestBean;
        this.mResponseListener = responseListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With no RequestBean there is no sequence to check or clear, so the error is forwarded
        // directly.
        if(requestBean == null) {
            if(mResponseListener != null) {
                mResponseListener.onErrorResponse(error);
            }
            return;
        }
        if(!NetWorkService.getInstance().isCancelRequest(requestBean.getSequence())) {
            try {
                if(error instanceof TKVolleyError) {
                    TKVolleyError tkError = (TKVolleyError) error;
                    AnalyticsUtil.collectNetworkException(requestBean, "0", tkError.getErrorNo(), error.getMessage());
                }
                if(mResponseListener != null) {
                    mResponseListener.onErrorResponse(error);
                }
            }catch (Throwable e) {
                e.printStackTrace();
            }
        }
        NetWorkService.getInstance().removeCancelRequestFlow(requestBean.getSequence());
    }
}
