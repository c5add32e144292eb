package com.android.thinkive.framework.download;

/**
 * One download: where it is saved, its state (DownloadStatus) and how far it got.
 */
public class DownloadItemBean {

    private final String url;
    private final String savePath;
    private volatile int status = DownloadStatus.STATUS_WAITING;
    private volatile boolean ignoreTotalSize;
    private volatile long totalSize;
    private volatile long finishedSize;

    DownloadItemBean(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    public boolean isIgnoreTotalSize() {
        return ignoreTotalSize;
    }

    void setIgnoreTotalSize(boolean ignoreTotalSize) {
        this.ignoreTotalSize = ignoreTotalSize;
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
