/*
 * Base for speech modules that own one session and one HandlerThread worker, built on the
 * parameter store of ParamContainer. A Context sets up the shared ConfigManager2 and runs the init
 * hook, whose exceptions are only logged. Starting a worker first sends message 15 at top priority
 * to any session and quits the old thread.
 */
package com.iflytek.sdk.core;

import android.content.Context;
import android.os.HandlerThread;

import com.iflytek.util.Logs;

public abstract class SpeechModule extends ParamContainer {

	public Context appContext = null;
	public volatile SpeechSession session;
	public volatile HandlerThread workerThread;
	public Object lock;

	public SpeechModule(Context context) {
		lock = new Object();
		session = null;
		workerThread = null;
		if (context != null) {
			ConfigManager2.getInstance(context.getApplicationContext());
			appContext = context.getApplicationContext();
			try {
				// init runs inside the constructor, so a subclass override runs before that
				// subclass's own field initializers.
				init();
			} catch (Exception e) {
				Logs.e(e);
			}
		} else {
			appContext = null;
		}
	}

	public void init() {

	}

	public HandlerThread startWorkerThread(String threadName) {
		if (workerThread != null) {
			if (session != null)
				session.sendMessage(15, SpeechSession.Priority.max, false, 0);
			workerThread.quitSafely();
		}
		workerThread = new HandlerThread(threadName);
		workerThread.start();
		return workerThread;
	}

	public String getTag() {
		return this.getClass().toString();
	}

	public boolean isActive() {
		if (session != null && session.isRunning()) {
			return true;
		} else {
			return false;
		}

	}

	public boolean stopWorkerThread() {
		boolean ret = true;
		if (workerThread != null && workerThread.isAlive()) {
			HandlerThread temp = workerThread;
			// The field is cleared before quitting so later calls see no worker; quitSafely still
			// lets messages already due run.
			workerThread = null;
			temp.quitSafely();
			temp.interrupt();
		}
		return ret;
	}

	public boolean destroy() {
		synchronized (lock) {
			// An active session is only asked to stop and false is returned, leaving the worker
			// running, so destroy must be called again once the session has stopped.
			if (isActive()) {
				session.stop(false);
				return false;
			} else {
				boolean ret = stopWorkerThread();
				Logs.e("AIPSDK", "["
						+ Thread.currentThread().getName()
						+ "][SpeechModule][destroy] [Line "
						+ Thread.currentThread().getStackTrace()[2]
								.getLineNumber() + "] " + getTag() + "destory ="
						+ ret);
				return ret;
			}

		}

	}

	@Override
	public void finalize() throws Throwable {
		Logs.d("AIPSDK", "["
				+ Thread.currentThread().getName()
				+ "][SpeechModule][finalize] [Line "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber()
				+ "] " + getTag() + " finalize called");
		super.finalize();
	}

	public void setPaused(boolean paused) {
		if (session != null) {
			session.stop(paused);
		}
	}
}
