package com.jalvirex.framework.support.fingerprint.server;

/**
 * What a fingerprint check is for.
 */
public enum BusinessType {
    AUTH
}
