package com.iflytek.aipsdk.common;

/**
 * 初始化监听器
 */
public interface InitListener {
	void onInit(int code);
}
