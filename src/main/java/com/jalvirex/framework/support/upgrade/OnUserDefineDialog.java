package com.jalvirex.framework.support.upgrade;

/**
 * The app's own upgrade dialogs. Each call returning true lets the default dialog show as well
 * (UpgradeDefaultDialogManager); false means the app has shown its own.
 */
public interface OnUserDefineDialog {

    /** versionInfo is null when there is no newer version. */
    boolean onShowInfoDialog(VersionBaseInfo versionInfo, UpgradeMode mode, UpgradeType type, UpgradeAction action);

    boolean onDownloadDialog(ProgressInfo progressInfo, DownLoadState state, UpgradeMode mode, UpgradeType type, UpgradeAction action);

    boolean onInstallDialog(InstallState state);

    /** The version check itself failed. */
    void onCheckErrorResponse(Exception e);
}
