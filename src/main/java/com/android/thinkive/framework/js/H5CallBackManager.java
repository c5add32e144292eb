package com.android.thinkive.framework.js;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The callbacks of one web view that its page answers by name (a flow number, or a name that a
 * screen registers).
 */
public class H5CallBackManager {

    private final Map<String, ICallBack> mCallBacks = new ConcurrentHashMap<String, ICallBack>();

    public void registerCallBack(String name, ICallBack callBack) {
        if (name != null && callBack != null) {
            mCallBacks.put(name, callBack);
        }
    }

    public void unRegisterCallBack(String name) {
        if (name != null) {
            mCallBacks.remove(name);
        }
    }

    /**
     * @return whether a callback was registered under the name
     */
    public boolean callBack(String name, String param) {
        ICallBack callBack = name == null ? null : mCallBacks.get(name);
        if (callBack == null) {
            return false;
        }
        callBack.callBack(param);
        return true;
    }
}
