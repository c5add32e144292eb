/*
 * Posts the apply-video request with function number 501301 to the url carried in the parameters,
 * decodes the reply with the configured charset, and reads the error fields under either
 * snake-case or camel-case names. The outcome goes to the target from ApplyVideoActionNew.update
 * through transferAction: status 0 carries the raw JSON on success, status 1 carries the error
 * code, message and parameters when the server reports an error, and status 2 carries no bundle
 * when there is no reply or any exception is thrown.
 */
package com.jalvirex.fxc.evsavel.v3.activities;

import android.content.Context;
import android.os.Bundle;

import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.compatible.Parameter;
import com.jalvirex.fxc.evsavel.v3.cache.DataCache;
import com.jalvirex.fxc.evsavel.v3.cache.MemberCache;
import com.jalvirex.fxc.evsavel.v3.constant.ConfigStore;
import com.jalvirex.fxc.evsavel.v3.http.HttpRequest;
import com.jalvirex.fxc.open.base.logger.Logger;

import org.json.JSONObject;

/**
 * 申请视频请求
 */
public class ApplyVideoRequestNew implements CallBack.SchedulerCallBack {

    private Parameter mParam;
    private String mResult;
    private int errorCode;
    private String errorMessage;
    private String mUrl = null;

    /**
     * 请求后台返回的数据
     */
    private byte[] mBuff = null;

    /**
     * 数据缓存
     */
    private MemberCache mCache;

    /**
     * 当前上下文
     */
    private final Context mContext;


    public ApplyVideoRequestNew(Parameter param, Context context) {
        this.mParam = param;
        this.mContext = context;
        this.mCache = DataCache.getInstance().getCache();
    }


    @Override
    public void handler(MessageAction messageAction) {
        // The url is read before funcNo 501301 is added; both stay in mParam, which is posted as
        // the request.
        mUrl = mParam.getString("url");
        mParam.addParameter("funcNo", "501301");

        final ApplyVideoActionNew applyVideoAction = new ApplyVideoActionNew();
        try {
            mBuff = new HttpRequest().post(mUrl, mParam);
            if (mBuff != null) {
                mResult = new String(mBuff, ConfigStore.getConfigValue("system","CHARSET"));
                JSONObject jsonObject = new JSONObject(mResult);
                // error_no and error_info are tried first; if either is missing the camel-case
                // names are tried, and if those fail too the outer catch reports status 2.
                try {
                    errorCode = jsonObject.getInt("error_no");
                    errorMessage = jsonObject.getString("error_info");
                } catch (Exception e) {
                    errorCode = jsonObject.getInt("errorNo");
                    errorMessage = jsonObject.getString("errorInfo");
                }
                // Status 0 passes the whole raw reply as json_object.
                if (errorCode == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("json_object", mResult);
                    messageAction.transferAction(0, bundle, applyVideoAction.update(mContext));
                } else if (-999 == errorCode) {
                    Bundle bundle = new Bundle();
                    bundle.putString("error_code", String.valueOf(errorCode));
                    bundle.putString("msg", errorMessage);
                    bundle.putString("param", mParam.toString());
                    messageAction.transferAction(1, bundle, applyVideoAction.update(mContext));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("error_code", String.valueOf(errorCode));
                    bundle.putString("msg", errorMessage);
                    bundle.putString("param", mParam.toString());
                    messageAction.transferAction(1, bundle, applyVideoAction.update(mContext));
                }
            } else {
                Logger.i("获取数据失败");
                messageAction.transferAction(2, null, applyVideoAction.update(mContext));
            }
        } catch (Exception e) {
            Logger.i("异常", e);
            messageAction.transferAction(2, null, applyVideoAction.update(mContext));
        }
    }
}
