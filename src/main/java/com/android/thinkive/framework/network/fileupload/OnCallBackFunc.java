package com.android.thinkive.framework.network.fileupload;

/**
 * The end of an upload: the server's last answer, or a local failure with code -1.
 */
public interface OnCallBackFunc {

    void onCallback(FileUploadResp resp);
}
