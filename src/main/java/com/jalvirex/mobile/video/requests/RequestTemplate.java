/*
 * Sends the stored request parameters to the HTTP address read from the "system" config and
 * reports the outcome to the scheduler's MessageAction. The response bytes are decoded with the
 * configured charset and parsed as JSON, and its error_no field picks the branch. Each branch
 * calls transferAction once, with code 0 for success, 1 for a server error, 2 for an empty
 * response or 5 for any exception. Every call passes a fresh ActionTemplate's update() as the
 * third argument.
 */
package com.jalvirex.mobile.video.requests;

import android.os.Bundle;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.adf.net.http.HttpClient;
import com.jalvirex.adf.core.cache.CoreManager;
import com.jalvirex.adf.core.cache.DataCache;
import com.jalvirex.adf.log.AppLogger;
import com.jalvirex.adf.tools.ConfigReader;
import com.jalvirex.mobile.video.actions.ActionTemplate;

import org.json.JSONObject;

public class RequestTemplate implements CallBack.SchedulerCallBack
{
    private DataCache mCache = CoreManager.getInstance().getCache();

    private Parameter mParam;

    private String mUrl = null;

    private String mResult;

    private byte[] mBuff = null;

    public RequestTemplate(Parameter param)
    {
        this.mParam = param;
    }

    @Override
    public void handler(MessageAction action)
    {
        // Read again on every call, so a config change takes effect at the next request.
        mUrl = ConfigReader.getValue("system", "URL_HTTP");

        ActionTemplate actionTemplate = new ActionTemplate();
        try
        {
            // A null return means no body was received and leads to code 2 below.
            mBuff = new HttpClient().send(mUrl, mParam);
            if (mBuff != null)
            {
                // An unknown charset name throws here, which ends in the catch with code 5.
                mResult = new String(mBuff, ConfigReader.getValue("system",
                        "CHARSET"));

                JSONObject json = new JSONObject(mResult);
                // Both getters throw if the key is missing, so a reply without these fields also
                // ends in code 5.
                int errorNo = json.getInt("error_no");
                String errorInfo = json.getString("error_info");

                if (errorNo == 0)
                {
                    action.transferAction(0, null,
                            actionTemplate.update());
                }
                else
                {
                    // The numeric code travels as a string, e.g. error_no -3 becomes "-3" under
                    // error_code, with the server text under msg.
                    Bundle bundle = new Bundle();
                    bundle.putString("error_code", String.valueOf(errorNo));
                    bundle.putString("msg", errorInfo);
                    action.transferAction(1, bundle,
                            actionTemplate.update());
                }
            }
            else
            {
                AppLogger.log(RequestTemplate.class, "获取数据失败");
                action.transferAction(2, null,
                        actionTemplate.update());
            }
        }
        catch (Exception e)
        {

            // Every failure, whether network, decoding or JSON, collapses into code 5.
            AppLogger.log(RequestTemplate.class, "异常", e);
            action.transferAction(5, null,
                    actionTemplate.update());
        }
    }
}
