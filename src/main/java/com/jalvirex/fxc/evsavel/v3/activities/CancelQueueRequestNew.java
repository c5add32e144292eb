/*
 * Posts the caller's Parameter, with funcNo 501302 added, to the address under its url key. It
 * decodes the reply in the configured system charset and keeps the server's error code and message
 * in fields. Nothing is handed back through the MessageAction, and every failure is only logged.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

import android.util.Log;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.android.thinkive.framework.util.logger.Logger;
import com.jalvirex.fxc.evsavel.v3.cache.DataCache;
import com.jalvirex.fxc.evsavel.v3.cache.MemberCache;
import com.jalvirex.fxc.evsavel.v3.constant.ConfigStore;
import com.jalvirex.fxc.evsavel.v3.http.HttpRequest;

import org.json.JSONObject;

public class CancelQueueRequestNew implements CallBack.SchedulerCallBack {
    private MemberCache mCache= DataCache.getInstance().getCache();;
    private String mUrl=null;
    private byte[] mBuff=null;
    /**
     * Stays -1 when no reply arrives or the reply cannot be parsed; otherwise it holds the value
     * of error_no or errorNo.
     */
    public int errorCode=-1;
    private String mResult;
    private Parameter mParam;
    private String errorMessage;

    public CancelQueueRequestNew(Parameter params) {
        mParam = params;
    }

    @Override
    public void handler(MessageAction action){
        Log.e("CancelQueueRequestNew","CancelQueueRequestNew被请求");
        // 实例化http请求
        mUrl = mParam.getString("url");
        // addParameter writes into the caller's own Parameter object, so funcNo is still on it
        // after this call.
        mParam.addParameter("funcNo", "501302");
        new ApplyVideoActionNew();
        try {
            mBuff = new HttpRequest().post(mUrl, mParam);
            if (mBuff != null) {
                mResult = new String(mBuff,
                        ConfigStore.getConfigValue("system", "CHARSET"));
                JSONObject result = new JSONObject(mResult);
                Log.e("CancelQueueRequestNew",mResult);
                // A reply without error_no or error_info throws here and is reread under the
                // errorNo/errorInfo names; if those are missing too, the outer catch logs it.
                try {
                    errorCode = result.getInt("error_no");
                    errorMessage = result.getString("error_info");
                }catch (Exception e){
                    errorCode = result.getInt("errorNo");
                    errorMessage = result.getString("errorInfo");
                }
            } else {
                Logger.i("获取数据失败");
            }
        } catch (Exception e) {
            Logger.i("异常", e);
        }
    }
}
