package com.jalvirex.faceliveness.liveness;

import android.content.Context;
import android.graphics.Rect;

import java.util.Map;

/**
 * 活体检测组件
 */
public interface ISilentLiveness {
    void init(Context context, Map<String, String> params, LivenessBaseView preview) throws Exception;

    void reBegin();

    void start();

    void stop();

    boolean isInitialized();

    void setEventListener(LivenessEventListener listener);

    void inputData(byte[] data, int width, int height, Rect targetRect, int orientation);

    void release();
}
