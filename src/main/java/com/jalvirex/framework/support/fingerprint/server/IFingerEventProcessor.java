package com.jalvirex.framework.support.fingerprint.server;

/**
 * Handling of the fingerprint events: the system's set changed, none enrolled, sensor ready.
 */
public interface IFingerEventProcessor {

    void onFingerIdChangedEvent();

    void onAddFingerEvent();

    void onReadyFingerAuthEvent();
}
