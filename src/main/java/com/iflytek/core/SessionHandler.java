package com.iflytek.core;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.sdk.core.SpeechSession;

import java.io.UnsupportedEncodingException;

/**
 * Session base of the synthesizer: start runs onStart and queues message 0; an error while a
 * message is handled goes to onMsgProcError and then ends the session with it.
 */
public abstract class SessionHandler extends SpeechSession {

	public SessionHandler(Context context, HandlerThread thread) {
		super(context, thread);
	}

	public abstract void processMessage(Message msg) throws SpeechError, UnsupportedEncodingException,
			InterruptedException;

	@Override
	public void dispatch(Message msg) throws Exception {
		processMessage(msg);
	}

	@Override
	public void onProcError(SpeechError error) {
		onMsgProcError(error);
		exit(error);
	}

	public void onStart() {
	}

	public void start() {
		stopped = false;
		setStatus(Status.start);
		updateTimeout();
		onStart();
		sendMsg(0);
	}

	public void sendMsg(int what) {
		sendMessage(what, Priority.normal, false, 0);
	}

	public void sendMsg(int what, Priority priority, boolean force, int delay) {
		sendMessage(what, priority, force, delay);
	}
}
