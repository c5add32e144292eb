package com.soltetra.evsavel.record.recordtag;

import java.util.List;

/**
 * A face-compare tag.
 */
public class FaceCompareTagOpt extends TagOpt {
    private String taskId;
    private String title;
    private String userData;
    private String result;
    private List<Integer> passScore;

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

    public List<Integer> getPassScore() {
        return passScore;
    }

    public void setPassScore(List<Integer> passScore) {
        this.passScore = passScore;
    }

}
