package com.iflytek.aipsdk.util;

import com.iflytek.errors.StringResources;

/**
 * A speech error code with its text from com.iflytek.errors (StringResources' index for the code;
 * a code without an entry gets the "unexpected error" label).
 */
public class SpeechError extends Exception {
	/** Pairs of {error code, index in the errorMessages tables}. */
	public static final int[][] MESSAGE_INDEX = { { 10102, 22 }, { 10108, 7 }, { 10111, 28 }, { 10118, 11 },
			{ 20001, 1 }, { 20006, 9 }, { 20009, 13 }, { 20010, 14 }, { 20011, 15 }, { 20999, 8 } };

	public int errorCode;

	public SpeechError(int errorCode) {
		super(describe(errorCode));
		this.errorCode = errorCode;
	}

	public static String describe(int code) {
		int index = 0;
		for (int[] pair : MESSAGE_INDEX) {
			if (pair[0] == code) {
				index = pair[1];
			}
		}
		return StringResources.getErrorMessage(index) + "(" + StringResources.getLabel(0) + ":" + code + ")";
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDescription() {
		return getMessage();
	}
}
