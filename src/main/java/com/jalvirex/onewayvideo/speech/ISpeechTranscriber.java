package com.jalvirex.onewayvideo.speech;

import android.media.AudioRecord;

/**
 * 语音识别, 音频由调用方通过 sendAudio 写入
 */
public interface ISpeechTranscriber {

    void setVocabulary(String failans, String standardans);

    void startTranscribe(int timeout);

    void stopTranscribe();

    void setListener(SpeechTranscriptionListener listener);

    void onDestroy();

    int sendAudio(byte[] buffer, int length);

    void attachAudioRecord(AudioRecord audioRecord);
}
