package com.soltetra.evsavel.record;

/**
 * Options of a snapshot: whose video and the file name.
 */
public class EvsaVelSnapshotOpt {
    private int userId;
    private String fileName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
