/*
 * Posts the caller's Parameter with funcNo 600013 to the address held in the static
 * ApplyVideoActivityNew.url. It parses the error code and message from the reply and logs any
 * nonzero code. Nothing is returned through the MessageAction.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.fxc.evsavel.v3.cache.DataCache;
import com.jalvirex.fxc.evsavel.v3.cache.MemberCache;
import com.jalvirex.fxc.evsavel.v3.constant.ConfigStore;
import com.jalvirex.fxc.evsavel.v3.http.HttpRequest;
import com.jalvirex.fxc.open.base.logger.Logger;

import org.json.JSONObject;

public class UploadErrorRequest implements CallBack.SchedulerCallBack {
    private MemberCache mCache = DataCache.getInstance().getCache();

    private String mUrl = null;
    private byte[] mBuff = null;
    /**
     * Starts at 0, the value treated as success below; it is private and read only in handler.
     */
    private int errorCode;
    private String mResult;
    private Parameter mParam;
    private String errorMessage;

    public UploadErrorRequest(Parameter params) {
        mParam = params;
    }

    @Override
    public void handler(MessageAction action) {
        // 实例化http请求
        mUrl = ApplyVideoActivityNew.url;
        mParam.addParameter("funcNo", "600013");
        try {
            mBuff = new HttpRequest().post(mUrl, mParam);
            if (mBuff != null) {
                mResult = new String(mBuff,
                        ConfigStore.getConfigValue("system", "CHARSET"));
                JSONObject result = new JSONObject(mResult);
                try {
                    errorCode = result.getInt("error_no");
                    errorMessage = result.getString("error_info");
                } catch (Exception e) {
                    errorCode = result.getInt("errorNo");
                    errorMessage = result.getString("errorInfo");
                }
                // Codes -110 and -111 log the generic failure text, other nonzero codes log the
                // code and the message, and 0 logs nothing.
                if (-110 == errorCode || -111 == errorCode) {
                    Logger.i("获取数据失败");
                } else if (errorCode != 0) {
                    Logger.i(errorCode + " " + errorMessage);
                }
            } else {
                Logger.i("获取数据失败");
            }
        } catch (Exception e) {
            Logger.i("异常", e);
        }
    }

}
