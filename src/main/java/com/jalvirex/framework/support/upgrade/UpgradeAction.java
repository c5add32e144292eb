package com.jalvirex.framework.support.upgrade;

/**
 * What an upgrade dialog can do with the download of the new version.
 */
public interface UpgradeAction {

    void startDownload();

    void startDownload(boolean isAutoInstall);

    void pauseDownload();

    void resumeDownload();

    void cancelDownload();
}
