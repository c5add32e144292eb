package com.android.thinkive.framework.config;

/**
 * A keyboard that res/xml/tk_keyboard_config.xml adds or replaces: its type number (as text), its
 * layout (xml id), a description and the class name of its header.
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

    public void setType(String type) {
        this.type = type;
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
