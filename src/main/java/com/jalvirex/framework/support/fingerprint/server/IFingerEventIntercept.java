package com.jalvirex.framework.support.fingerprint.server;

/**
 * Lets a caller handle a fingerprint event itself: returning true skips the default handling
 * (DefFingerEventProcessor).
 */
public interface IFingerEventIntercept {

    boolean onInterceptFingerIdChangedEvent();

    boolean onInterceptAddFingerEvent();

    boolean onInterceptReadyFingerAuthEvent();
}
