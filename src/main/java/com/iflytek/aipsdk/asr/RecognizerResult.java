/*
 * Wraps one recognition result string and makes it Parcelable, so the parcel holds only that
 * string, written by writeToParcel and read back in the same order by the Parcel constructor.
 */
package com.iflytek.aipsdk.asr;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognizerResult implements Parcelable {

	public String getResultString() {
		return mResult;
	}

	public RecognizerResult(Parcel in) {
		mResult = in.readString();
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mResult);
	}

	public int describeContents() {
		return 0;
	}

	public static final Creator<RecognizerResult> CREATOR = new Creator<RecognizerResult>() {
		public RecognizerResult createFromParcel(Parcel in) {
			return new RecognizerResult(in);
		}

		public RecognizerResult[] newArray(int size) {
			return new RecognizerResult[size];
		}
	};

	/**
	 * 创建RecognizerResult对象.
	 * 
	 * @param result
	 *            识别结果字符串
	 */
	public RecognizerResult(String result) {
		// A null argument leaves the field at its default empty string.
		if (result != null) {
			this.mResult = result;
		}
	}

	/**
	 * This initializer runs before the String constructor's body, which is why that constructor
	 * can skip the null case.
	 */
	public String mResult = "";
}
