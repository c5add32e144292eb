package com.jalvirex.fxc.open.base.tools;

/**
 * The permissions a screen asks for, each with its title and why it is needed.
 */
public class PermissionDialog {

    public static class PermissionItem {
        private final String permission;
        private final String title;
        private final String description;

        public PermissionItem(String permission, String title, String description) {
            this.permission = permission;
            this.title = title;
            this.description = description;
        }

        public String getPermission() {
            return permission;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
