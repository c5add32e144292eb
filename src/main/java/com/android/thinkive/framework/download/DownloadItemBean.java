package com.android.thinkive.framework.download;

/**
 * One download: where it is saved and how far it got.
 */
public class DownloadItemBean {

    private final String url;
    private final String savePath;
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
