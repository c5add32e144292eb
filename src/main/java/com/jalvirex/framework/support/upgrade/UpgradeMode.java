package com.jalvirex.framework.support.upgrade;

/** Silently, offered to the user, or required. */
public enum UpgradeMode {
    SILENCE,
    TIP,
    FORCE
}
