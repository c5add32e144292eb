/*
 * Posts the caller's Parameter with funcNo 501937 to its url and reads the error code, the message
 * and the small_img of the first results entry. On code 0 it hands these to
 * MessageAction.transferAction, together with the callback from GetWaitingAdsAction.update, which
 * then loads that image. A nonzero code sends nothing, and failures are only printed or logged.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

import android.content.Context;
import android.os.Bundle;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.fxc.evsavel.v3.constant.ConfigStore;
import com.jalvirex.fxc.evsavel.v3.http.HttpRequest;
import com.jalvirex.fxc.open.base.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWaitingAdsRequest implements CallBack.SchedulerCallBack {
    private String mUrl = null;
    private byte[] mBuff = null;
    public int errorCode = -1;
    private String mResult;
    private Parameter mParam;
    private String errorMessage;
    private final Context mContext;

    /**
     * Stays empty unless the first results entry carries small_img.
     */
    private String imgUrl = "";

    public GetWaitingAdsRequest(Parameter params, Context context) {
        mParam = params;
        mContext = context;
    }

    @Override
    public void handler(MessageAction action) {
        mUrl = mParam.getString("url");
        mParam.addParameter("funcNo", "501937");

        GetWaitingAdsAction mAction = new GetWaitingAdsAction();
        try {
            mBuff = new HttpRequest().post(mUrl, mParam);
            if (mBuff != null) {
                mResult = new String(mBuff,
                        ConfigStore.getConfigValue("system", "CHARSET"));
                JSONObject result = new JSONObject(mResult);
                // The results lookups share this try with error_no, so a reply without a results
                // entry throws as well. For example, {"error_no":0,"error_info":"","results":[]}
                // fails at getJSONObject(0); errorNo is then missing, and the outer catch ends the
                // call without a transfer.
                try {
                    errorCode = result.getInt("error_no");
                    errorMessage = result.getString("error_info");

                    JSONArray results = result.getJSONArray("results");
                    JSONObject JObject = results.getJSONObject(0);
                    imgUrl = JObject.getString("small_img");

                } catch (Exception e) {
                    errorCode = result.getInt("errorNo");
                    errorMessage = result.getString("errorInfo");
                }
                if (errorCode == 0) {
                    Bundle data = new Bundle();
                    data.putString("error_code", String.valueOf(errorCode));
                    data.putString("msg", errorMessage);
                    data.putString("small_img", imgUrl);
                    // Transfers with what set to 0; the callback reads only small_img from this
                    // bundle.
                    action.transferAction(0, data, mAction.update(mContext));
                }
            } else {
                Logger.i("获取数据失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
