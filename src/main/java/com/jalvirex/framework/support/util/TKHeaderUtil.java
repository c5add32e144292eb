package com.jalvirex.framework.support.util;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.AppUtil;

import java.util.HashMap;

/**
 * Request headers that name this app to the business (ZHYW) server: its package and version.
 */
public class TKHeaderUtil {

    public static HashMap<String, String> getZHYWHeader() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("app_id", AppUtil.getPackageName(JalvirexInitializer.getInstance().getContext()));
        header.put("app_version", AppUtil.getVersionName(JalvirexInitializer.getInstance().getContext()));
        return header;
    }
}
