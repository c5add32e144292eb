package com.jalvirex.onewayvideo.speech;

public interface SpeechSynListener {

    void onSynthesisStarted();

    void onSynthesisReady(String msg, int code);

    void onSynthesisFailed(String msg, int code);

    void onPlayCompleted(int code);

    void onFftDataCapture(byte[] fft, int samplingRate);
}
