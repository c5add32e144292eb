package com.soltetra.evsavel.record.recordtag;

/**
 * A face-check tag.
 */
public class FaceCheckTagOpt extends TagOpt {
    private String taskId;
    private String title;
    private String userData;
    private String result;
    private int expectedFaceNum;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getExpectedFaceNum() {
        return expectedFaceNum;
    }

    public void setExpectedFaceNum(int expectedFaceNum) {
        this.expectedFaceNum = expectedFaceNum;
    }

}
