/*
 * Posts the caller's parameters with its own function number, logs the raw reply, and stores the
 * reply's error code and message in fields. No result is passed back through the action; the
 * outcome is left in the public errorCode field.
 */
package com.jalvirex.mobile.video.requests;

import android.util.Log;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.adf.log.AppLogger;
import com.jalvirex.adf.core.cache.AdfCore;
import com.jalvirex.adf.core.cache.CacheManager;
import com.jalvirex.adf.tools.ConfigReader;
import com.jalvirex.mobile.video.actions.ApplyVideoActionNew;

import org.json.JSONObject;

public class CancelQueueRequestNew implements CallBack.SchedulerCallBack {
    private CacheManager mCache = AdfCore.getInstance().getCache();
    
    private String mUrl = null;
    private Parameter mParam;
    private byte[] mBuff = null;
    private String mResult;
    /**
     * Starts at -1 and keeps that value when the post returns null or the reply cannot be decoded
     * or parsed as JSON.
     */
    public int errorCode=-1;
    private String errorMessage ;
    public CancelQueueRequestNew(Parameter param)
    {
    	mParam =param;
    }
	@Override
	public void handler(MessageAction action) {
		Log.e("CancelQueueRequestNew", "CancelQueueRequestNew被请求");
		mUrl = mParam.getString("url");
		mParam.addParameter("funcNo", "501302");
		ApplyVideoActionNew oa = new ApplyVideoActionNew();
		try
		{
            HttpRequest httpRequst = new HttpRequest();
            mBuff = httpRequst.post(mUrl , mParam);
            if (mBuff != null)
            {
            	 mResult = new String(mBuff , ConfigReader.getConfigValue("system", "CHARSET"));
                 JSONObject jsonObject =new JSONObject(mResult);
                 Log.e("CancelQueueRequestNew", mResult);
                 // Reads error_no/error_info first and falls back to errorNo/errorInfo. If the
                 // fallback also fails, the outer catch only logs it.
                 try{
                     errorCode = jsonObject.getInt("error_no");
                     errorMessage = jsonObject.getString("error_info");
                  }catch (Exception exception){
                     errorCode = jsonObject.getInt("errorNo");
                     errorMessage = jsonObject.getString("errorInfo");
                  }
            } 
            else
            {
            	// A null reply is logged and the method returns without touching errorCode.
            	AppLogger.logMessage(CancelQueueRequestNew.class , "获取数据失败");

            	return;
            }
          
		}catch (Exception e) {
			AppLogger.logException(CancelQueueRequestNew.class , "异常" , e);

		}
	}
}
