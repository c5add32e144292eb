package com.iflytek.aipsdk.ivw;

/**
 * 唤醒初始化监听器
 */
public interface IvwAudioInitListener {
	void onIvwAudioInit(String message, int code);
}
