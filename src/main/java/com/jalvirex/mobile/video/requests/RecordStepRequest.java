/*
 * Posts the caller's parameters with its own function number, logs the raw reply, and keeps the
 * reply's error code and message in fields. It does not call back through the action, leaving the
 * outcome in the public errorCode field.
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

public class RecordStepRequest implements CallBack.SchedulerCallBack {
    private CacheManager mCache = AdfCore.getInstance().getCache();
    
    private String mUrl = null;
    private Parameter mParam;
    private byte[] mBuff = null;
    private String mResult;
    /**
     * Stays -1 when no reply arrives or the reply cannot be decoded or parsed. If error_no is read
     * but error_info is missing and the fallback fails, it keeps the error_no value.
     */
    public int errorCode=-1;
    private String errorMessage ;
    public RecordStepRequest(Parameter param)
    {
    	mParam =param;
    }
	@Override
	public void handler(MessageAction action) {
		Log.e("RecordStepRequest", "RecordStepRequest被请求");
		mUrl = mParam.getString("url");
		mParam.addParameter("funcNo", "501303");
		ApplyVideoActionNew oa = new ApplyVideoActionNew();
		try
		{
            HttpRequest httpRequst = new HttpRequest();
            mBuff = httpRequst.post(mUrl , mParam);
            // Only a non-null reply is decoded; a null reply is logged and the method returns
            // before errorCode or errorMessage are set.
            if (mBuff != null)
            {
            	 mResult = new String(mBuff , ConfigReader.getConfigValue("system", "CHARSET"));
                 JSONObject jsonObject =new JSONObject(mResult);
                 Log.e("RecordStepRequest", mResult);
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
            	AppLogger.logMessage(RecordStepRequest.class , "获取数据失败");
            	return;
            }
          
		}catch (Exception e) {
			// Exceptions from decoding, parsing or the fallback keys are logged here and not
			// rethrown.
			AppLogger.logException(RecordStepRequest.class , "异常" , e);

		}
	}
}
