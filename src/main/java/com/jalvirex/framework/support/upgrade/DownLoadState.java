package com.jalvirex.framework.support.upgrade;

/** States of the new version's download, as the dialogs are told of them. */
public enum DownLoadState {
    STARTED,
    DOWNLOADING,
    PAUSE,
    RESUME,
    CANCEL,
    SUCCEED,
    FAILED
}
