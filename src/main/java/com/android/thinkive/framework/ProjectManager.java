package com.android.thinkive.framework;

/**
 * Which of the framework's product lines this app is; some servers answer each in its own form.
 */
public class ProjectManager {

    public static final int PROJECT_ID_DEFAULT = 0;

    /**
     * The open-mall line, whose upgrade server answers in its own format.
     */
    public static final int PROJECT_ID_OPENMALL = 1;

    /**
     * This app (account opening) is of the default line.
     */
    public static int getProjectId() {
        return PROJECT_ID_DEFAULT;
    }
}
