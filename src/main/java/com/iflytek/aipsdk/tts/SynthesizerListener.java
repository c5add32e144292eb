package com.iflytek.aipsdk.tts;

import android.os.Bundle;

import com.iflytek.aipsdk.util.SpeechError;

/**
 * 合成监听器
 */
public interface SynthesizerListener {
	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakResumed();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakProgress(float percent, int beginPos, int endPos);

	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);

	void onBufferCompleted(String audioPath, int audioBytes);

	void onPreError(int code);
}
