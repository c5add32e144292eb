package com.android.thinkive.framework.network.fileupload;

/**
 * Gets an upload's progress after each block.
 */
public interface OnUploadProgressFunc {

    void onProgress(UploadProgressBean progress);
}
