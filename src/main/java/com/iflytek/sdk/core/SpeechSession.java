package com.iflytek.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.util.Logs;

/**
 * One speech session: a Handler state machine on the module's worker thread. Messages go to
 * dispatch in the order and priority they were sent; a message sent after the session was cancelled
 * is dropped unless it is forced. A SpeechError thrown while a message is handled goes to
 * onProcError; exit ends the session once and reports it through onEnd.
 */
public abstract class SpeechSession {
	public enum Priority {
		max, normal, min
	}

	public enum Status {
		init, start, recording, waitresult, exited
	}

	public Context context;
	public volatile Status status = Status.init;
	public volatile boolean stopped = false;
	public volatile boolean cancelled = false;
	public volatile boolean ended = false;
	public int sampleRate = 16000;
	public long lastActiveTime = 0;
	public HashParam sessionParams = new HashParam();
	public Handler handler;

	public SpeechSession(Context context, HandlerThread thread) {
		this.context = context;
		this.handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					dispatch(msg);
				} catch (SpeechError e) {
					onProcError(e);
				} catch (Exception e) {
					Logs.e(e);
					onProcError(new SpeechError(20999));
				}
			}
		};
	}

	public abstract void dispatch(Message msg) throws Exception;

	public abstract void onProcError(SpeechError error);

	public void onMsgProcError(SpeechError error) {
	}

	public void onEnd(SpeechError error) {
	}

	public String getSessionId() {
		return "";
	}

	public void setParams(HashParam param) {
		sessionParams = param == null ? new HashParam() : param.clone();
	}

	public HashParam getParam() {
		return sessionParams;
	}

	public HashParam getParams() {
		return sessionParams;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	public boolean isRunning() {
		return status != Status.init && !ended && !cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
		if (cancelled) {
			stopped = true;
		}
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void updateTimeout() {
		lastActiveTime = System.currentTimeMillis();
	}

	public Message obtainMessage(int what, Object obj) {
		return handler.obtainMessage(what, obj);
	}

	public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
		return handler.obtainMessage(what, arg1, arg2, obj);
	}

	public boolean hasMessages(int what) {
		return handler.hasMessages(what);
	}

	public void removeCallbacksAndMessages(Object token) {
		handler.removeCallbacksAndMessages(token);
	}

	public void clear() {
		handler.removeCallbacksAndMessages(null);
	}

	/** max goes to the front of the queue, the others after the given delay in ms. */
	public void sendMessage(Message msg, Priority priority, boolean force, int delay) {
		if (!force && cancelled) {
			return;
		}
		if (priority == Priority.max && delay <= 0) {
			handler.sendMessageAtFrontOfQueue(msg);
		} else {
			handler.sendMessageDelayed(msg, delay);
		}
	}

	public void sendMessage(int what, Priority priority, boolean force, int delay) {
		sendMessage(handler.obtainMessage(what), priority, force, delay);
	}

	/** Ends the session once: marks it exited and reports onEnd on the calling thread. */
	public void exit(SpeechError error) {
		synchronized (this) {
			if (ended) {
				return;
			}
			ended = true;
		}
		status = Status.exited;
		onEnd(error);
	}

	/** Stops producing, drops queued work and ends the session on its own thread. */
	public void cancel(boolean notify) {
		cancelled = true;
		stopped = true;
		clear();
		status = Status.exited;
		handler.post(new Runnable() {
			@Override
			public void run() {
				exit(null);
			}
		});
	}

	public void stop(boolean notify) {
		cancel(notify);
	}
}
