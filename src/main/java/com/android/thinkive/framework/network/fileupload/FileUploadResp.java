package com.android.thinkive.framework.network.fileupload;

/**
 * The upload server's answer to a chunk: code 0 is success; nextSequenceNo is the chunk it wants
 * next (-1 when the file is complete) and filePath where it keeps the file.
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
