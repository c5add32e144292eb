package com.jalvirex.framework.support.upgrade;

/** States of putting a downloaded H5 package in place. */
public enum InstallState {
    INSTALLING,
    SUCCEED,
    FAILED
}
