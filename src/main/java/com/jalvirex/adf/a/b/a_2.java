package com.jalvirex.adf.a.b;

import com.jalvirex.account.v3.android.media.callback.DefaultResults;

/**
 * The result parser (obfuscated adf name) of a reply's JSON: the parser DefaultResults, whose
 * error code a() gives.
 */
public class a_2 extends DefaultResults {

    public a_2(String data) {
        super(data);
    }

    public int a() {
        return errorCode();
    }
}
