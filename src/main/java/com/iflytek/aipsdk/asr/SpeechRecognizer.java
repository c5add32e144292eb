/*
 * Wraps a RecognizerEngine behind a process-wide recognizer. createRecognizer builds the single
 * instance, and until a successful destroy every call returns that same object. Parameters set
 * through the inherited ParamContainer are stored here and handed to the engine at each
 * startListening. cancel, stopListening and writeAudio forward only while the engine reports it is
 * listening. The constructor posts a message to a main-looper handler, so InitListener.onInit(0)
 * reaches the UI thread after construction returns.
 */
package com.iflytek.aipsdk.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.aipsdk.common.InitListener;
import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.sdk.core.ParamContainer;
import com.iflytek.msc.RecognizerEngine;
import com.iflytek.util.Logs;

public final class SpeechRecognizer extends ParamContainer {

	public RecognizerEngine mRecognizer = null;

	/**
	 * Shared singleton. It is set by createRecognizer and cleared only when destroy succeeds.
	 */
	public static SpeechRecognizer mInstance = null;

	public static final String TAG = "SpeechRecognizer";

	public InitListener mInitListener = null;

	/**
	 * 获取唯一实例
	 * 
	 * @param context
	 *            上下文信息
	 * @param listener
	 *            初始化监听器
	 * @return SpeechRecognizer对象
	 */
	public synchronized static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		// When an instance already exists, the context and listener passed here are ignored and
		// the first listener stays registered.
		if (null == mInstance) {
			mInstance = new SpeechRecognizer(context, listener);
		}
		return mInstance;
	}

	/**
	 * 获取实例
	 * 
	 * @return SpeechRecognizer对象
	 */
	public static SpeechRecognizer getRecognizer() {
		return mInstance;
	}

	/**
	 * 构造识别器
	 * 
	 * @param context
	 *            上下文信息
	 * @param listener
	 *            初始化监听器
	 */
	public SpeechRecognizer(Context context, InitListener listener) {
		mInitListener = listener;
		mRecognizer = new RecognizerEngine(context);

		// mUiHandler is a field initializer, so it already exists when the constructor body runs.
		// The message is queued rather than delivered in place, so onInit fires later on the main
		// thread.
		Message msg = Message.obtain(mUiHandler, 0, 0, 0, null);
		msg.sendToTarget();
	}

	/**
	 * 开始识别，需要传入回调函数监听识别过程
	 * 
	 * @param listener
	 *            识别回调函数
	 * @return 0表示成功，非0表示失败
	 */
	public int startListening(RecognizerListener listener) {
		if (null == mRecognizer) {
			// Without an engine, 21001 is returned and no parameters are pushed.
			return 21001;
		}
		// Session parameters are copied to the engine just before each start, so values set after
		// this call are not passed on until the next startListening.
		mRecognizer.setParameter(mSessionParams);
		return mRecognizer.startListening(listener);
	}

	/**
	 * 取消识别
	 */
	public void cancel() {
		// Cancelling when nothing is running only logs an error; the engine is not touched.
		if (null == mRecognizer || !mRecognizer.isListening()) {
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][cancel] [Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber()
					+ "] SpeechRecognizer cancel failed, is not running");
			return;
		}

		mRecognizer.cancel(true);
	}

	/**
	 * 释放识别资源
	 */
	public boolean destroy() {
		boolean ret = false;
		if (null != mRecognizer) {
			ret = mRecognizer.destroy();
		}
		// 释放失败时重试一次
		if (!ret && null != mRecognizer) {
			ret = mRecognizer.destroy();
		}

		// The singleton is cleared only on success, so after a failed destroy createRecognizer
		// still returns this same object.
		if (ret) {
			mInstance = null;
		}

		if (null != SpeechUtility.getUtility()) {
			Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][destroy] [Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] Destory asr engine.");
		}

		return ret;
	}

	/**
	 * 获取识别状态。true表示识别进行中， false表示未进行识别。
	 */
	public boolean isListening() {
		return null != mRecognizer && mRecognizer.isListening();
	}

	/**
	 * 停止识别
	 */
	public void stopListening() {
		// Stopping when idle only logs an error and returns without touching the engine.
		if (null == mRecognizer || !mRecognizer.isListening()) {
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][stopListening] [Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber()
					+ "] SpeechRecognizer stopListening failed, is not running");
			return;
		}

		mRecognizer.stopListening();
	}

	/**
	 * 设置识别参数
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	public boolean setParameter(String key, String value) {
		return super.setParameter(key, value);
	}

	/**
	 * 获取识别参数
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public String getParameter(String key) {
		return super.getParameter(key);
	}

	/**
	 * 获取当前SessionID
	 * 
	 * @return SessionID，识别器不存在时返回空
	 */
	public String getSessionID() {
		// Returns an empty string when there is no engine.
		if (null == mRecognizer) {
			return "";
		}
		return mRecognizer.getSessionID();
	}

	/**
	 * 获取对应的引擎版本信息
	 * 
	 * @return 当前始终返回空字符串
	 */
	public String getVersion(String type) {
		if (null == mRecognizer) {
		}
		return "";
	}

	/**
	 * 写入音频数据，只在数据源为音频流时使用
	 * 
	 * @param buffer
	 *            音频内容
	 * @param offset
	 *            在音频中的起始位移
	 * @param length
	 *            音频数据长度
	 * @return 写入结果；未在识别时返回21004
	 */
	public int writeAudio(byte[] buffer, int offset, int length) {
		// Audio is accepted only during an active listening session. Otherwise it logs twice and
		// returns 21004 without calling the engine.
		if (null == mRecognizer || !mRecognizer.isListening()) {
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][writeAudio] [Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber()
					+ "] SpeechRecognizer writeAudio failed, is not running");
			Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][writeAudio] [Line "
					+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] onError:"
					+ 21004);
			return 21004;
		}

		return mRecognizer.writeAudio(buffer, offset, length);
	}

	/**
	 * UI线程的handler，handleMessage会在UI线程执行
	 */
	public Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			// With no init listener registered the message is dropped. Otherwise onInit(0) runs on
			// the main thread.
			if (null == mInitListener) {
				return;
			}

			mInitListener.onInit(0);
		};
	};
}
