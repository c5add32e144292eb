/*
 * Posts the caller's parameters with its own function number. It reads the reply's error code, its
 * message and the small_img value of the first results entry. It calls transferAction with code 0
 * only when the error code is 0. Nonzero codes, a null reply and any thrown exception send nothing
 * through the action.
 */
package com.jalvirex.mobile.video.requests;

import android.os.Bundle;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.adf.log.AppLogger;
import com.jalvirex.adf.tools.ConfigReader;
import com.jalvirex.mobile.video.actions.GetWaitingAdsAction;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWaitingAdsRequest implements CallBack.SchedulerCallBack {
    
    private String mUrl = null;
    private Parameter mParam;
    private byte[] mBuff = null;
    private String mResult;
    public int errorCode=-1;
    private String errorMessage ;
    /**
     * Starts empty and is sent unchanged when the results lookup fails but the fallback keys give
     * code 0, for example {"errorNo":0,"errorInfo":"ok"}.
     */
    private String imgUrl="";
    public GetWaitingAdsRequest(Parameter param)
    {
    	mParam =param;
    }
	@Override
	public void handler(MessageAction action) {
		mUrl = mParam.getString("url");
		mParam.addParameter("funcNo", "501937");
		GetWaitingAdsAction oa = new GetWaitingAdsAction();
		try
		{
			Bundle sBundle;
            HttpRequest httpRequst = new HttpRequest();
            mBuff = httpRequst.post(mUrl , mParam);
            if (mBuff != null)
            {
                mResult = new String(mBuff , ConfigReader.getConfigValue("system", "CHARSET"));
                JSONObject jsonObject =new JSONObject(mResult);
                // The results lookup shares this try with the error fields, so an empty or missing
                // results array also switches to errorNo/errorInfo. A reply with error_no 0, an
                // empty results array and no errorNo ends in the outer catch with no callback.
                try{
                     errorCode = jsonObject.getInt("error_no");
                     errorMessage = jsonObject.getString("error_info");
                     JSONArray array = jsonObject.getJSONArray("results");
                     imgUrl = array.getJSONObject(0).getString("small_img");
                  }catch (Exception exception){
                     errorCode = jsonObject.getInt("errorNo");
                     errorMessage = jsonObject.getString("errorInfo");
                  }
                if (errorCode == 0){
	                        sBundle =new Bundle();
	                        sBundle.putString("error_code", String.valueOf(errorCode));
	                        sBundle.putString("msg", errorMessage);
	                        sBundle.putString("small_img", imgUrl);
	                        action.transferAction(0,sBundle,oa.update());
	                    }
            } 
            else
            {
            	AppLogger.logMessage(GetWaitingAdsRequest.class , "获取数据失败");
            	return;
            }
          
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
