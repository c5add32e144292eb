package com.android.thinkive.viewlibrary.dialog;

/**
 * One entry of a VlbBottomMenu: the text shown and the tag its listener tells apart.
 */
public class VlbMenuBean {
    private String title;
    private String tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
