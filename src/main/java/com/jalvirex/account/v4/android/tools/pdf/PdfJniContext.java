/*
 * Holds one lazily created shared instance, made on the first getInstance call.
 */
package com.jalvirex.account.v4.android.tools.pdf;

public class PdfJniContext {

    private static PdfJniContext mInstance;

    public static PdfJniContext getInstance() {
        if (mInstance == null) {
            mInstance = new PdfJniContext();
        }
        return mInstance;
    }

}
