package com.android.thinkive.framework.config;

/**
 * One keyboard of the keyboard configuration: its type, layout XML, description and header.
 */
public class KeyboardConfigBean {

    private int xmlId;
    private String type;
    private String description;
    private String configHeader;

    public int getXmlId() {
        return xmlId;
    }

    public void setXmlId(int xmlId) {
        this.xmlId = xmlId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConfigHeader() {
        return configHeader;
    }

    public void setConfigHeader(String configHeader) {
        this.configHeader = configHeader;
    }
}
