package com.android.thinkive.framework.network.fileupload;

/**
 * Progress of an upload, after each chunk the server took.
 */
public interface OnUploadProgressFunc {

    void onProgress(UploadProgressBean progress);
}
