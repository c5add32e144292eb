package com.jalvirex.onewayvideo.speech;

import android.content.Context;

import com.jalvirex.onewayvideo.speech.impl.IflySpeechSynthesisImpl_ai;

import java.util.Map;

public class SpeechSynthesisHelper {

    /**
     * The iFlytek engine is the one present, so it serves every request; it takes its settings
     * from "iflyTtsParameter".
     */
    public static ISpeechSynthesis get(Context context, Map<String, String> params) {
        return new IflySpeechSynthesisImpl_ai(context, params.get("iflyTtsParameter"));
    }
}
