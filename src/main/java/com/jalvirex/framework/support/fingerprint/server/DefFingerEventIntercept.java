package com.jalvirex.framework.support.fingerprint.server;

/**
 * Intercepts nothing: every event gets the default handling.
 */
public class DefFingerEventIntercept implements IFingerEventIntercept {

    @Override
    public boolean onInterceptFingerIdChangedEvent() {
        return false;
    }

    @Override
    public boolean onInterceptAddFingerEvent() {
        return false;
    }

    @Override
    public boolean onInterceptReadyFingerAuthEvent() {
        return false;
    }
}
