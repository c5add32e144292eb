// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): its error type.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

public class STException extends RuntimeException {
    private final int code;

    public STException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
