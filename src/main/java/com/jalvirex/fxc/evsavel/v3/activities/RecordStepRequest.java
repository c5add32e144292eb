/*
 * Posts the caller's Parameter, with funcNo 501303 added, to the address under its url key. It
 * logs the decoded reply and records the server's error code and message in fields. No result is
 * passed to the MessageAction, and failures are only logged.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

import android.util.Log;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.fxc.evsavel.v3.cache.DataCache;
import com.jalvirex.fxc.evsavel.v3.cache.MemberCache;
import com.jalvirex.fxc.evsavel.v3.constant.ConfigStore;
import com.jalvirex.fxc.evsavel.v3.http.HttpRequest;
import com.jalvirex.fxc.open.base.logger.Logger;

import org.json.JSONObject;

public class RecordStepRequest implements CallBack.SchedulerCallBack {
    private MemberCache mCache= DataCache.getInstance().getCache();;
    private String mUrl=null;
    private byte[] mBuff=null;
    /**
     * Stays -1 when no body arrives, the JSON is invalid, or neither error_no nor errorNo is
     * present.
     */
    public int errorCode=-1;
    private String mResult;
    private Parameter mParam;
    private String errorMessage;

    public RecordStepRequest(Parameter params) {
        mParam = params;
    }

    @Override
    public void handler(MessageAction action){
        Log.e("RecordStepRequest","RecordStepRequest被请求");
        // 实例化http请求
        mUrl = mParam.getString("url");
        // addParameter changes the caller's Parameter object, so funcNo remains on it after this
        // call.
        mParam.addParameter("funcNo", "501303");
        new ApplyVideoActionNew();
        try {
            mBuff = new HttpRequest().post(mUrl, mParam);
            if (mBuff != null) {
                mResult = new String(mBuff,
                        ConfigStore.getConfigValue("system", "CHARSET"));
                JSONObject result = new JSONObject(mResult);
                Log.e("RecordStepRequest",mResult);
                // Falls back to the errorNo/errorInfo names when either snake_case key is missing.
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
