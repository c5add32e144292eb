package com.android.thinkive.framework.network.fileupload;

/**
 * Gets the end of an upload: the server's last answer, or code -1 and the reason.
 */
public interface OnCallBackFunc {

    void onCallback(FileUploadResp resp);
}
