package com.android.thinkive.framework.network.fileupload;

/**
 * Bytes of a file uploaded so far, of its total, and their ratio (0 to 1).
 */
public class UploadProgressBean {

    private long bytesTotal;
    private long bytesLoaded;
    private float progress;

    public long getBytesTotal() {
        return bytesTotal;
    }

    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public long getBytesLoaded() {
        return bytesLoaded;
    }

    public void setBytesLoaded(long bytesLoaded) {
        this.bytesLoaded = bytesLoaded;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
