package com.android.thinkive.framework.download;

/**
 * One download: where it is saved, its state and how much of it has arrived.
 */
public class DownloadItemBean {
    private final String url;
    private final String savePath;
    private final boolean ignoreTotalSize;
    private volatile int status = DownloadStatus.STATUS_WAITING;
    private volatile long totalSize;
    private volatile long finishedSize;

    public DownloadItemBean(String url, String savePath, boolean ignoreTotalSize) {
        this.url = url;
        this.savePath = savePath;
        this.ignoreTotalSize = ignoreTotalSize;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public boolean isIgnoreTotalSize() {
        return ignoreTotalSize;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }
}
