/*
 * Keeps a session's parameters in a HashParam that subclasses read and write by key. The key
 * params stands for the whole set: reading it gives the set as one string, and writing it merges a
 * multi-parameter string or clears everything when empty.
 */
package com.iflytek.sdk.core;

import android.text.TextUtils;

import com.iflytek.aipsdk.param.HashParam;

public abstract class ParamContainer {

	public HashParam mSessionParams;
	public String newParams;
	public ParamContainer() {
		mSessionParams = new HashParam();
		newParams = "";
	}
	public String getParameter(String key) {
		if ("params".equals(key)) {
			return mSessionParams.toString();
		} else {

			return mSessionParams.getString(key);
		}
	}
	public void setNewParams(String params) {
		newParams = params;
		if(TextUtils.isEmpty(params)) {
			mSessionParams.clear();
		}else {
			mSessionParams.putMultiParam(params);
		}
	}

	public boolean setParameter(String key, String value) {

		if (TextUtils.isEmpty(key)) {
            return false;
        }
		if (key.equals("params")) {
			if(TextUtils.isEmpty(value)) {
				mSessionParams.clear();
			}else {
				mSessionParams.putMultiParam(value);
            }
		} else {
			if(TextUtils.isEmpty(value)) {
				// An empty value removes the key, and the result of that removal is returned
				// instead of true.
				return mSessionParams.removeParam(key);
			} else {
				mSessionParams.putParam(key, value);
            }
		}


		return true;
	}
	public boolean setParameter(HashParam param) {
		mSessionParams = param.clone();
		return true;
	}

}
