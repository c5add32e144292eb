package com.android.thinkive.framework.util;

import com.android.thinkive.framework.network.RequestBean;

/**
 * Records how each framework request ended (its time, error number and text) in the log.
 */
public class AnalyticsUtil {

    public static void collectNetworkException(RequestBean bean, String excuteTime, String errorNo, String errorInfo) {
        String name = bean.getUrlName() != null ? bean.getUrlName() : String.valueOf(bean.getRequest() == null ? null : bean.getRequest().getUrl());
        long cost = bean.getStartTime() > 0 ? System.currentTimeMillis() - bean.getStartTime() : 0;
        if ("0".equals(errorNo)) {
            Log.d("request " + bean.getSequence() + " " + name + " done in " + cost + " ms (server " + excuteTime + ")");
        } else {
            Log.w("request " + bean.getSequence() + " " + name + " failed after " + cost + " ms: " + errorNo + " " + errorInfo);
        }
    }
}
