package com.soltetra.evsavel.util.json;

/**
 * Unchecked JSON error of the SDK's JSON copy: callers build and read objects without try blocks.
 */
public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }
}
