/*
 * Keeps one process-wide map from error-code strings to the tip text shown for failed network
 * requests. The single instance is built lazily by the holder class the first time getInstance
 * runs. loadNetworkDefaultTips swaps in a fresh map of nine default codes, so tips added with
 * setTip before that call are dropped, with a warning logged. setTip may add or override entries
 * afterwards, and getTip looks them up.
 */
package com.android.thinkive.framework.network;

import com.android.thinkive.framework.util.Log;

import java.util.HashMap;

public class NetWorkTipsManager {
    private HashMap<String, String> mTipsMap = new HashMap<>();

    private NetWorkTipsManager() {

    }

    private static final class InstanceHolder {
        private static final NetWorkTipsManager sInstance = new NetWorkTipsManager();
    }

    public static synchronized NetWorkTipsManager getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * 加载网络请求中一些默认的操作提示语方案。
     */
    public void loadNetworkDefaultTips() {
        if (mTipsMap != null && mTipsMap.size() > 0) {
            Log.w("注意！加载默认网络请求提示语方案时，发现有存量数据被覆盖！数据是：" + mTipsMap);
        }
        // A new map replaces the old one rather than clearing it, so a map obtained earlier from
        // getTipsMap no longer reflects later changes.
        mTipsMap = new HashMap<>();
        mTipsMap.put("-100000", "亲，网络很不给力哦~");
        mTipsMap.put("-100001", "亲，服务器不能正常访问~");
        mTipsMap.put("-100002", "亲，请求超时，请稍后重试~");
        mTipsMap.put("-100003", "亲，请求已中断，请稍后重试~");
        mTipsMap.put("-100004", "亲，请求地址不能正常访问~");
        mTipsMap.put("-100005", "亲，DNS域名解析失败~");
        mTipsMap.put("-100006", "亲，您正在通话中~");
        mTipsMap.put("-100007", "亲，服务器证书校验失败哦~");
        mTipsMap.put("-100008", "亲，服务器返回内容无法读取~");
    }

    public String getTip(String errorCode) {
        // Returns null for any code with no entry.
        return mTipsMap.get(errorCode);
    }

    public void setTip(String errorCode, String operationTip) {
        mTipsMap.put(errorCode, operationTip);
    }

    public HashMap<String, String> getTipsMap() {
        // Returns the live map, so changes made through it show up in getTip.
        return mTipsMap;
    }
}
