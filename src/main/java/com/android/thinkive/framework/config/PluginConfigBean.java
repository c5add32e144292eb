package com.android.thinkive.framework.config;

/**
 * Where the handler of one function number lives: its package (path) and the package tried next
 * (parentPath); MessageService appends ".Message" + msgId to either.
 */
public class PluginConfigBean {

    private String msgId;
    private String path;
    private String parentPath;

    public PluginConfigBean(String msgId, String path, String parentPath) {
        this.msgId = msgId;
        this.path = path;
        this.parentPath = parentPath;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPath() {
        return path;
    }

    public String getParentPath() {
        return parentPath;
    }
}
