package com.jalvirex.onewayvideo.speech;

public interface SpeechTranscriptionListener {

    /**
     * @param ok true when the standard answer matched, false when the failing answer matched
     */
    void onTranscriptionResult(String fullResult, String find, boolean ok);

    void onTranscription(String result);

    void onWaiting(int totalTime, int millisecond);

    void onTranscriptionStarted(String msg, int code);

    void onTranscriptionError(String msg, int code);

    /**
     * @param code -999 识别超时
     */
    void onTranscriptionFail(int code, String msg);
}
