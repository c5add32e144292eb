package com.iflytek.aipsdk.personal;

public interface IPersResListener {
	void onDownloadResult(byte[] data, int error);

	void onLoginResult(String result, int error);

	void onUploadResult(String result, int error);
}
