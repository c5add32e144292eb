package com.android.thinkive.framework.network.fileupload;

/**
 * The server's answer to an uploaded block: code 0 when accepted, the next block's number (-1 when
 * the file is complete) and the stored file's path.
 */
public class FileUploadResp {

    private int code;
    private String msg;
    private String filePath;
    private int nextSequenceNo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getNextSequenceNo() {
        return nextSequenceNo;
    }

    public void setNextSequenceNo(int nextSequenceNo) {
        this.nextSequenceNo = nextSequenceNo;
    }
}
