/*
 * Reports an error to the server as a one-way call: the request goes to whatever address
 * ApplyVideoActivityNew holds at the moment handler runs. It adds funcNo to the Parameter object
 * it was built with, so the caller's object carries that entry afterwards. The reply is read under
 * either of two key spellings, and any non-zero error is written to the log. No outcome leaves
 * this class other than through the log.
 */
package com.jalvirex.mobile.video.requests;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.adf.core.cache.CoreManager;
import com.jalvirex.adf.core.cache.DataCache;
import com.jalvirex.adf.log.AppLogger;
import com.jalvirex.adf.tools.ConfigReader;
import com.jalvirex.mobile.video.activities.ApplyVideoActivityNew;

import org.json.JSONObject;

/**
 * Scheduler callback that posts the parameters with funcNo 600013 to the address held by
 * ApplyVideoActivityNew and only logs the result; it never calls the action back.
 */
public class UploadErrorRequest implements CallBack.SchedulerCallBack
{
    private DataCache mCache = CoreManager.getInstance().getCache();

    private Parameter mParam;

    private String mUrl = null;

    private String mResult;

    private byte[] mBuff = null;

    /**
     * Kept on the instance and overwritten on each call, so they hold the last reply's values.
     */
    private int errorCode;
    private String errorMessage;

    public UploadErrorRequest(Parameter param)
    {
        this.mParam = param;
    }

    @Override
    public void handler(MessageAction action)
    {
        // A static field read at call time, so it must be set before this request runs.
        mUrl = ApplyVideoActivityNew.url;
        mParam.addParameter("funcNo", "600013");
        try
        {
            // HttpRequest.post returns the body bytes, or null when nothing came back.
            mBuff = new HttpRequest().post(mUrl, mParam);
            if (mBuff != null)
            {
                mResult = new String(mBuff, ConfigReader.getValue("system",
                        "CHARSET"));
                JSONObject json = new JSONObject(mResult);
                // Tries the snake_case keys first and falls back to camelCase; if the fallback
                // keys are also missing, the exception reaches the outer catch and is logged.
                try
                {
                    errorCode = json.getInt("error_no");
                    errorMessage = json.getString("error_info");
                }
                catch (Exception e)
                {
                    errorCode = json.getInt("errorNo");
                    errorMessage = json.getString("errorInfo");
                }
                // Zero means success and nothing is logged.
                if (errorCode != 0)
                {
                    // These two codes log the generic failure text instead of the server's
                    // message.
                    if (-110 == errorCode
                            || -111 == errorCode)
                    {
                        AppLogger.log(UploadErrorRequest.class, "获取数据失败");
                    }
                    else
                    {
                        AppLogger.log(UploadErrorRequest.class, errorCode + " " + errorMessage);
                    }
                }
            }
            else
            {
                AppLogger.log(UploadErrorRequest.class, "获取数据失败");
            }
        }
        catch (Exception e)
        {

            // Exceptions are logged and swallowed; the caller is never told.
            AppLogger.log(UploadErrorRequest.class, "异常", e);
        }
    }
}
