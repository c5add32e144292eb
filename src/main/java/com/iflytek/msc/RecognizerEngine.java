package com.iflytek.msc;

import android.content.Context;

import com.iflytek.aipsdk.asr.RecognizerListener;
import com.iflytek.sdk.core.SpeechModule;

/**
 * Runs each recognition as a new MscRecognizer on a fresh worker thread; written audio goes to it
 * as message 2.
 */
public class RecognizerEngine extends SpeechModule {

	public RecognizerEngine(Context context) {
		super(context);
	}

	public int startListening(RecognizerListener listener) {
		synchronized (lock) {
			MscRecognizer recognizer = new MscRecognizer(appContext, mSessionParams, startWorkerThread("asr"));
			session = recognizer;
			recognizer.startListening(listener);
		}
		return 0;
	}

	public boolean isListening() {
		return isActive();
	}

	public void stopListening() {
		MscRecognizer recognizer = (MscRecognizer) session;
		if (recognizer != null) {
			recognizer.stopListening(false);
		}
	}

	public void cancel(boolean force) {
		if (session != null) {
			session.cancel(force);
		}
	}

	public String getSessionID() {
		return session == null ? "" : session.getSessionId();
	}

	public int writeAudio(byte[] buffer, int offset, int length) {
		MscRecognizer recognizer = (MscRecognizer) session;
		if (recognizer == null) {
			return 21004;
		}
		byte[] data = new byte[length];
		System.arraycopy(buffer, offset, data, 0, length);
		recognizer.sendMsg(recognizer.obtainMessage(2, data));
		return 0;
	}
}
