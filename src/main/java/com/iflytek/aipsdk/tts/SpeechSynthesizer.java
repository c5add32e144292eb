package com.iflytek.aipsdk.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.aipsdk.common.InitListener;
import com.iflytek.tts.SpeechSynthesizerImpl;

/**
 * 语音合成：public facade over SpeechSynthesizerImpl.
 */
public class SpeechSynthesizer {
	public SpeechSynthesizerImpl mImpl;

	public SpeechSynthesizer(Context context, final InitListener listener) {
		mImpl = new SpeechSynthesizerImpl(context);
		// Like SpeechRecognizer, onInit(0) runs later on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onInit(0);
				}
			}
		});
	}

	public boolean setParameter(String key, String value) {
		return mImpl.setParameter(key, value);
	}

	public void setNewParams(String params) {
		mImpl.setNewParams(params);
	}

	/** Synthesizes the text and plays it as soon as audio is buffered. */
	public int startSpeaking(String text, SynthesizerListener listener) {
		return mImpl.startSpeaking(text, true, listener);
	}

	public boolean isSpeaking() {
		return mImpl.isSpeaking();
	}

	public void stopSpeaking() {
		mImpl.stopSpeaking(false);
	}

	public boolean destroy() {
		return mImpl.destroy();
	}
}
