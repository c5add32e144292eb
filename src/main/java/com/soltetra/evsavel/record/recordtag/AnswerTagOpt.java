package com.soltetra.evsavel.record.recordtag;

import java.util.List;

/**
 * An answer tag.
 */
public class AnswerTagOpt extends TagOpt {
    private String taskId;
    private String title;
    private String userData;
    private String result;
    private String checkQuestion;
    private List<String> expectAnswer;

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

    public String getCheckQuestion() {
        return checkQuestion;
    }

    public void setCheckQuestion(String checkQuestion) {
        this.checkQuestion = checkQuestion;
    }

    public List<String> getExpectAnswer() {
        return expectAnswer;
    }

    public void setExpectAnswer(List<String> expectAnswer) {
        this.expectAnswer = expectAnswer;
    }

}
