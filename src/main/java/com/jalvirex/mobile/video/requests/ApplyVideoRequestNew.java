/*
 * Sends one request and reports its outcome through the message action. handler posts the caller's
 * parameters, decodes the reply with the configured charset, and reads an error code and message.
 * It then calls transferAction with 0 on success, 1 on a server error, and 2 when no reply arrives
 * or any step throws. Each call builds a new action object whose update result goes along with the
 * code.
 */
package com.jalvirex.mobile.video.requests;

import android.os.Bundle;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.adf.log.AppLogger;
import com.jalvirex.adf.core.cache.AdfCore;
import com.jalvirex.adf.core.cache.CacheManager;
import com.jalvirex.adf.tools.ConfigReader;
import com.jalvirex.mobile.video.actions.ApplyVideoActionNew;

import org.json.JSONObject;

public class ApplyVideoRequestNew implements CallBack.SchedulerCallBack {
    private CacheManager mCache = AdfCore.getInstance().getCache();
    
    private String mUrl = null;
    private Parameter mParam;
    private byte[] mBuff = null;
    private String mResult;
    private int errorCode;
    private String errorMessage;
    public ApplyVideoRequestNew(Parameter param)
    {
    	mParam =param;
    }
	@Override
	public void handler(MessageAction action) {
		mUrl = mParam.getString("url");
		// The function number is added to the caller's own Parameter object before it is posted,
		// so that object still holds it afterwards.
		mParam.addParameter("funcNo", "501301");
		ApplyVideoActionNew oa = new ApplyVideoActionNew();
		try
		{
            HttpRequest httpRequst = new HttpRequest();
            mBuff = httpRequst.post(mUrl , mParam);
            if (mBuff != null)
            {
                mResult = new String(mBuff , ConfigReader.getConfigValue("system", "CHARSET"));
                JSONObject jsonObject =new JSONObject(mResult);
                Bundle sBundle;
                // Replies may name their fields error_no/error_info or errorNo/errorInfo. If
                // either of the first pair is missing, the second pair is read, and if that also
                // fails the outer catch sends code 2.
                try{
                     errorCode = jsonObject.getInt("error_no");
                     errorMessage = jsonObject.getString("error_info");
                }catch (Exception exception){
                    errorCode = jsonObject.getInt("errorNo");
                    errorMessage = jsonObject.getString("errorInfo");
                }
                if (errorCode == 0){
                    sBundle =new Bundle();
                    // Success passes the whole reply text rather than selected fields, so a reply
                    // with error_no 0 arrives intact under json_object.
                    sBundle.putString("json_object", mResult);
                    action.transferAction(0,sBundle,oa.update());
                }else if (-999 == errorCode){
                    sBundle =new Bundle();
                    sBundle.putString("error_code", String.valueOf(errorCode));
                    sBundle.putString("msg", errorMessage);
                    sBundle.putString("param",mParam.toString());
                    action.transferAction(1,sBundle,oa.update());
                }
                else{
                    sBundle =new Bundle();
                    sBundle.putString("error_code", String.valueOf(errorCode));
                    sBundle.putString("msg", errorMessage);
                    sBundle.putString("param",mParam.toString());
                    action.transferAction(1,sBundle,oa.update());
                }
            }
            else
            {
            	AppLogger.logMessage(ApplyVideoRequestNew.class , "获取数据失败");
            	action.transferAction(2 , null ,  oa.update());
            	return;
            }
          
		}catch (Exception e) {
			AppLogger.logException(ApplyVideoRequestNew.class , "异常" , e);
			action.transferAction(2 , null ,  oa.update());
		}
	}
}
