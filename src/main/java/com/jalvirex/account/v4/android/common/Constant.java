package com.jalvirex.account.v4.android.common;

/**
 * Message numbers the account screens answer with.
 */
public class Constant {

    /** The photo result: {frontBase64 | backBase64 | base64, imgType}. */
    public static final int FUNCTION_60050 = 60050;
}
