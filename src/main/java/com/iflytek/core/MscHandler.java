package com.iflytek.core;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.sdk.core.SpeechSession;

import java.io.IOException;

/**
 * Session base of the recognizer: start parses the parameters, queues message 0 and, when
 * speech_timeout is set, message 9 after that many ms. An error while a message is handled goes to
 * onMsgProcError, which by default completes the session with it.
 */
public abstract class MscHandler extends SpeechSession {
	public int speechTimeout = -1;
	public volatile boolean isCanceled = false;

	public MscHandler(Context context, HandlerThread thread) {
		super(context, thread);
	}

	public void processMsg(Message msg) throws SpeechError, IOException, InterruptedException {
	}

	@Override
	public void dispatch(Message msg) throws Exception {
		processMsg(msg);
	}

	@Override
	public void onProcError(SpeechError error) {
		onMsgProcError(error);
	}

	@Override
	public void onMsgProcError(SpeechError error) {
		complete(error);
	}

	public void onParseParam() {
	}

	public void start() {
		isCanceled = false;
		setStatus(Status.start);
		onParseParam();
		sendState(0, Priority.max, false, 0);
		if (speechTimeout > 0) {
			sendState(9, Priority.normal, false, speechTimeout);
		}
	}

	/** The session still takes audio: started, and neither completed nor cancelled. */
	public boolean isRecordingFlag() {
		return isRunning();
	}

	public void sendState(int what, Priority priority, boolean force, int delay) {
		sendMessage(what, priority, force, delay);
	}

	public void sendState(Message msg, Priority priority, boolean force, int delay) {
		sendMessage(msg, priority, force, delay);
	}

	public void sendMsg(Message msg) {
		sendMessage(msg, Priority.normal, false, 0);
	}

	public void sendEmptyMsg(int what) {
		sendMessage(what, Priority.normal, false, 0);
	}

	public void complete(SpeechError error) {
		exit(error);
	}

	/** Completes the session after the messages already queued, such as the last results. */
	public void afterStop() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				complete(null);
			}
		});
	}

	@Override
	public void cancel(boolean force) {
		isCanceled = true;
		super.cancel(force);
	}
}
