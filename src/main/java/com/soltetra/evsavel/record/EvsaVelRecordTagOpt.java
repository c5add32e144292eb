package com.soltetra.evsavel.record;

/**
 * A tag for the record-tag calls of EvsaVelSDK: its title and content.
 */
public class EvsaVelRecordTagOpt {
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
