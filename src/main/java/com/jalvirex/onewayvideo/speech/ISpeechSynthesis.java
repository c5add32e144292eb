package com.jalvirex.onewayvideo.speech;

/**
 * 语音合成
 */
public interface ISpeechSynthesis {

    void startSynthesizer(String text) throws SpeechSynException;

    void stopSynthesizer();

    void onDestroy();

    void setListener(SpeechSynListener listener);
}
