package com.jalvirex.framework.support.model;

/**
 * One row of TkBottomMenu: its title, and whether it shows as the selected one.
 */
public class BottomMenu {

    private String title;
    private boolean selected;

    public BottomMenu(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }
}
