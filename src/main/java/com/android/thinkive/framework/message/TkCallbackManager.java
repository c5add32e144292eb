package com.android.thinkive.framework.message;

import com.android.thinkive.framework.util.FlowNoGenerater;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named listeners that a screen's result or a page's request reaches later (a callbackId
 * handed to a started screen, "tkpulldownfresh", ...).
 */
public class TkCallbackManager {

    private static final TkCallbackManager INSTANCE = new TkCallbackManager();

    private final Map<String, OnCallbackListener> mListeners = new ConcurrentHashMap<String, OnCallbackListener>();

    public static TkCallbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the listener under a new id and returns it (to hand to the screen that answers).
     */
    public String register(OnCallbackListener listener) {
        String id = "callback_" + FlowNoGenerater.getInstance().generaterFlowNo();
        register(id, listener);
        return id;
    }

    public void register(String name, OnCallbackListener listener) {
        if (name != null && listener != null) {
            mListeners.put(name, listener);
        }
    }

    public void unRegister(String name) {
        if (name != null) {
            mListeners.remove(name);
        }
    }

    public void excute(String name, Object result) {
        excute(name, result, new HashMap());
    }

    /**
     * @return whether a listener was registered under the name
     */
    @SuppressWarnings("unchecked")
    public boolean excute(String name, Object result, Map callbackInfo) {
        OnCallbackListener listener = name == null ? null : mListeners.get(name);
        if (listener == null) {
            return false;
        }
        listener.onCallback(result, callbackInfo);
        return true;
    }

    public interface OnCallbackListener<T> {
        void onCallback(T result, Map callbackInfo);
    }
}
