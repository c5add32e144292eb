package com.evsavel.acs.chat;

/**
 * One chat line of the video screen: who and when, and the text.
 */
public class ChatMessage {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
