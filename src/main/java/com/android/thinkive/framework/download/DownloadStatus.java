package com.android.thinkive.framework.download;

/**
 * The states of a download task (DownloadItemBean.getStatus()).
 */
public class DownloadStatus {
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_FAILED = 3;
}
