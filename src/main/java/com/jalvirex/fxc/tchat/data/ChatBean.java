package com.jalvirex.fxc.tchat.data;

/**
 * A text message of the room.
 */
public class ChatBean {
    private int fromUserId;
    private int toUserId;
    private boolean secret;
    private String content;

    public ChatBean(int fromUserId, int toUserId, boolean secret, String content) {
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.secret = secret;
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
