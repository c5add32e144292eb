package com.jalvirex.framework.support.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * The common parameters sent with the framework's requests: the device's system version and SDK
 * level, plus the gray-release control pair a caller names.
 */
public class TKNetReqParams {

    private static final TKNetReqParams INSTANCE = new TKNetReqParams();

    private final HashMap<String, String> mParams = new HashMap<String, String>();

    public static TKNetReqParams getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a new parameter set; key and value are added when key is not empty.
     */
    public synchronized TKNetReqParams initGrayControlParam(String key, String value) {
        mParams.clear();
        mParams.put("device_os_version", String.valueOf(Build.VERSION.RELEASE));
        mParams.put("device_os_sdk_code", String.valueOf(Build.VERSION.SDK_INT));
        if (!TextUtils.isEmpty(key)) {
            mParams.put(key, value);
        }
        return this;
    }

    public synchronized TKNetReqParams put(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    /**
     * @return a copy of the current set
     */
    public synchronized HashMap<String, String> get() {
        return new HashMap<String, String>(mParams);
    }
}
