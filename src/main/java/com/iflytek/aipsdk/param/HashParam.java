package com.iflytek.aipsdk.param;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameter map read from and written as "key=value,key=value".
 */
public class HashParam implements Cloneable {
	public LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/** Adds each key=value pair of the string; a null or empty string adds nothing. */
	public void putMultiParam(String multi) {
		if (TextUtils.isEmpty(multi)) {
			return;
		}
		for (String pair : multi.split(",")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				putParam(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
			}
		}
	}

	public void putParam(String key, String value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	public String getString(String key) {
		return params.get(key);
	}

	public String getString(String key, String defValue) {
		String value = params.get(key);
		return value == null ? defValue : value;
	}

	public int getInt(String key, int defValue) {
		try {
			return Integer.parseInt(params.get(key).trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		String value = params.get(key);
		if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
			return false;
		}
		return defValue;
	}

	public boolean removeParam(String key) {
		return params.remove(key) != null;
	}

	public String remove(String key) {
		return params.remove(key);
	}

	public void clear() {
		params.clear();
	}

	@Override
	public HashParam clone() {
		HashParam copy = new HashParam();
		copy.params.putAll(params);
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return builder.toString();
	}
}
