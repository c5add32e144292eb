package com.iflytek.aipsdk.audio;

/**
 * 录音及VAD监听器
 */
public interface AudioListener {
	/**
	 * @param error 错误码
	 */
	void onError(int error);

	/**
	 * VAD 处理后的音频
	 * @param buffer 本帧中的语音
	 * @param status VAD 状态：2 语音开始，1 语音中，3 语音结束，4 静音
	 */
	void onRecordBuffer(byte[] buffer, int status);
}
