package com.soltetra.evsavel.transfer;

/**
 * Options of a file upload: the file, the poll interval (s), the bit-rate limit and the server-side name.
 */
public class EvsaVelFileUploadOpt {
    private String localPath;
    private int intervalTime;
    private boolean overlayUpload;
    private int maxBitrate;
    private String filename;
    private String category;
    private String encryptionKey;
    private String strJson;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public boolean isOverlayUpload() {
        return overlayUpload;
    }

    public void setOverlayUpload(boolean overlayUpload) {
        this.overlayUpload = overlayUpload;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public void setMaxBitrate(int maxBitrate) {
        this.maxBitrate = maxBitrate;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public String getStrJson() {
        return strJson;
    }

    public void setStrJson(String strJson) {
        this.strJson = strJson;
    }

}
