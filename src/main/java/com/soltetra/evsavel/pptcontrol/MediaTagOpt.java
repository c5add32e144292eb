package com.soltetra.evsavel.pptcontrol;

/**
 * The record tag a played medium adds: its type (question or read-aloud), title, question,
 * expected answer and user data.
 */
public class MediaTagOpt {
    private int type;
    private String title;
    private String checkQuestion;
    private String expectAnswer;
    private String userData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCheckQuestion() {
        return checkQuestion;
    }

    public void setCheckQuestion(String checkQuestion) {
        this.checkQuestion = checkQuestion;
    }

    public String getExpectAnswer() {
        return expectAnswer;
    }

    public void setExpectAnswer(String expectAnswer) {
        this.expectAnswer = expectAnswer;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }
}
