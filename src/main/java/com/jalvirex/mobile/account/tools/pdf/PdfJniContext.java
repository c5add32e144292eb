/*
 * Lazily creates one shared instance with no state of its own and returns it from getInstance.
 */
package com.jalvirex.mobile.account.tools.pdf;

public class PdfJniContext {
	private static PdfJniContext mInstance;

	public static PdfJniContext getInstance() {
		if (mInstance == null) {
			mInstance = new PdfJniContext();
		}
		return mInstance;
	}
}
