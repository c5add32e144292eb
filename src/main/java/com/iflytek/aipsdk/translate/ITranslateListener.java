package com.iflytek.aipsdk.translate;

public interface ITranslateListener {
	void onResult(String result, int error);
}
