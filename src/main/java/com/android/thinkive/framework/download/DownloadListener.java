package com.android.thinkive.framework.download;

/**
 * Callbacks of a download task, called on the main thread.
 */
public interface DownloadListener {
    void onDownloadStarted(DownloadItemBean downloadItemInfo);

    void onProgressUpdate(DownloadItemBean downloadItemInfo);

    void onDownloadPaused(DownloadItemBean downloadItemInfo);

    void onDownloadResumed(DownloadItemBean downloadItemInfo);

    void onDownloadFailed(DownloadItemBean downloadItemInfo, String errorMsg);

    void onDownloadCanceled(DownloadItemBean downloadItemInfo);

    void onDownLoadFinished(DownloadItemBean downloadItemInfo);
}
