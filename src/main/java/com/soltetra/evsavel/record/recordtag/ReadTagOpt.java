package com.soltetra.evsavel.record.recordtag;

/**
 * A read-aloud tag.
 */
public class ReadTagOpt {
    private String title;
    private String checkQuestion;
    private String expectAnswer;
    private String userData;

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
