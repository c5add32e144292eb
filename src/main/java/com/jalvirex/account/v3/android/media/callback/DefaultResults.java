/*
 * Parses a JSON reply into an error code, an error message and an optional "results" array, then
 * reads fields from one array entry at a time through a cursor. Getters read the entry under the
 * cursor and fall back to a default when the entry or key is absent. next() moves the cursor
 * forward and reset() puts it back on the first entry.
 */
package com.jalvirex.account.v3.android.media.callback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认结果解析类
 *
 */
public class DefaultResults implements Results {

    /**
     * currentIndex is the cursor into result; -1 marks that next() ran past the last entry.
     */
    private int currentIndex, errorCode;

    private String errorMessage;

    private JSONArray result = null;

    /**
     * Each field tries the camelCase key first and falls back to the snake_case key; if neither
     * exists, getInt or getString throws, so the code becomes -1 even when an earlier field was
     * already read. A reply without "results" leaves result null and size() at 0.
     */
    public DefaultResults(String data) {
        currentIndex = 0;
        try {
            JSONObject json = new JSONObject(data);

            if (!json.has("errorNo")) {
                errorCode = json.getInt("error_no");
            } else
                errorCode = json.getInt("errorNo");

            if (!json.has("errorInfo")) {
                errorMessage = json.getString("error_info");
            } else
                errorMessage = json.getString("errorInfo");

            if (json.has("results")) {
                result = json.optJSONArray("results");
            }

        } catch (JSONException e) {
            errorCode = -1;
            errorMessage = "解析结果集失败";
        }

    }

    /**
     * A negative index, a null array, an index past the end or a non-object entry all yield an
     * empty object, so callers never get null and every getter returns its default.
     */
    private JSONObject jsonObject(int index) {
        JSONObject json = null;
        if (index >= 0 && result != null) {
            try {
                json = result.getJSONObject(index);
            } catch (JSONException e) {
                // missing or non-object entry: fall back to an empty object below
            }
        }
        if (json == null)
            json = new JSONObject();
        return json;

    }

    @Override
    @Deprecated
    public Iterator iterator() {
        return null;
    }

    @Override
    public String getString(String key) {
        return jsonObject(currentIndex).optString(key, "");
    }

    @Override
    public String getString(String key, String defaultValue) {
        return jsonObject(currentIndex).optString(key, defaultValue);
    }

    @Override
    public Integer getInteger(String key) {
        // optInt also returns the default -1 for a value that cannot be read as a number; numeric
        // strings are converted.
        return jsonObject(currentIndex).optInt(key, -1);
    }

    @Override
    public Integer getInteger(String key, int defaultValue) {
        return jsonObject(currentIndex).optInt(key, defaultValue);
    }

    @Override
    public Double getDouble(String key) {
        return jsonObject(currentIndex).optDouble(key, -1);
    }

    @Override
    public Double getDouble(String key, double defaultValue) {
        return jsonObject(currentIndex).optDouble(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key) {
        return jsonObject(currentIndex).optBoolean(key, false);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return jsonObject(currentIndex).optBoolean(key, defaultValue);
    }

    @Override
    public Object getObject(String key) {
        return jsonObject(currentIndex).opt(key);
    }

    /**
     * With two entries, the cursor starts at 0; the first next() moves it to 1 and returns true,
     * and the second reaches 2, stores -1 and returns false. Getters then return defaults until
     * reset().
     */
    @Override
    public boolean next() {
        currentIndex++;
        if (currentIndex < this.size()) {
            return true;
        }
        currentIndex = -1;
        return false;
    }

    @Override
    public int size() {
        return result == null ? 0 : result.length();
    }

    @Override
    public Map<String, Object> getResult(int index) {
        Map<String, Object> out = new HashMap<String, Object>();
        JSONObject json = jsonObject(index);

        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            out.put(key, json.opt(key));
        }
        return out;
    }

    @Override
    public String errorMessage() {
        return errorMessage;
    }

    @Override
    public int errorCode() {
        return errorCode;
    }

    @Override
    public void reset() {
        currentIndex = 0;
    }

}
