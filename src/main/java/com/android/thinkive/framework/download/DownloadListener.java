package com.android.thinkive.framework.download;

/**
 * Events of a download, on the main thread.
 */
public interface DownloadListener {

    void onDownloadStarted(DownloadItemBean bean);

    void onProgressUpdate(DownloadItemBean bean);

    void onDownLoadFinished(DownloadItemBean bean);

    void onDownloadFailed(DownloadItemBean bean, String failedErrorInfo);

    void onDownloadPaused(DownloadItemBean bean);

    void onDownloadResumed(DownloadItemBean bean);

    void onDownloadCanceled(DownloadItemBean bean);
}
