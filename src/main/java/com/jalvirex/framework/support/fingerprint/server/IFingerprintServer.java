package com.jalvirex.framework.support.fingerprint.server;

/**
 * Fingerprint authentication as the app's business sees it.
 */
public interface IFingerprintServer {

    boolean isHardwareSupported();

    boolean isHasEnrolledFingerprints();

    /** As isHasEnrolledFingerprints, telling the user when there is none. */
    boolean isHasEnrolledFingerprintsWithTip();

    /** True when the system's fingerprints differ from the ones stored at the last success. */
    boolean isFingerprintChanged();

    void authFingerprint(FingerprintResultListener l);

    void authFingerprint(FingerprintResultListener l, IFingerEventIntercept fingerEventIntercept);

    void cancelAuthFingerprint();

    String getSysFingerprintIds();

    boolean isOpenFingerprintAuth();

    void clearLocalAuthFingerprintIds();
}
