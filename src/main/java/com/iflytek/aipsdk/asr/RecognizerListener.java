package com.iflytek.aipsdk.asr;

import android.os.Bundle;

import com.iflytek.aipsdk.util.SpeechError;

/**
 * 识别监听器
 */
public interface RecognizerListener {
	/**
	 * 识别回调错误.
	 */
	void onError(SpeechError error);

	/**
	 * 开始录音.
	 */
	void onBeginOfSpeech();

	/**
	 * 结束录音.
	 */
	void onEndOfSpeech();

	/**
	 * 音量变化回调消息.
	 * 
	 * @param volume
	 *            音量值
	 * @param data
	 *            录音数据
	 */
	void onVolumeChanged(int volume, byte[] data);

	/**
	 * 识别结果回调.
	 * 
	 * @param results
	 *            识别结果
	 */
	void onResult(final RecognizerResult results, boolean isLast);

	/**
	 * 会话事件回调接口
	 */
	void onEvent(int eventType, int arg1, int arg2, Bundle obj);

	/**
	 * 原始音频数据回调接口
	 * 
	 * @param audio
	 *            音频数据
	 */
	void onRecordBuffer(byte[] audio);
}
