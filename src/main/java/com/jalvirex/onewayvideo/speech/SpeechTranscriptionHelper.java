package com.jalvirex.onewayvideo.speech;

import android.content.Context;

import com.jalvirex.onewayvideo.speech.impl.IflySpeechTranscriberImpl_ai;

import java.util.Map;

public class SpeechTranscriptionHelper {

    /**
     * The iFlytek engine is the one present, so it serves every request; it reads
     * "iflyAsrParameter" and "convertWords" from the map.
     */
    public static ISpeechTranscriber get(Context context, Map<String, String> params) {
        return new IflySpeechTranscriberImpl_ai(context, params);
    }
}
