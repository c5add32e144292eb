package com.android.thinkive.framework.network.http;

import com.android.volley.VolleyError;

/**
 * A failed request with the framework's error number (see NetWorkTipsManager) and its tip.
 */
public class TKVolleyError extends VolleyError {

    private final String errorNo;

    public TKVolleyError(String errorNo, String message, Throwable cause) {
        super(message, cause);
        this.errorNo = errorNo;
    }

    public String getErrorNo() {
        return errorNo;
    }
}
