package com.jalvirex.framework.support.upgrade;

/** The new version is an H5 package (zip) or a native APK. */
public enum UpgradeType {
    H5,
    NATIVE
}
