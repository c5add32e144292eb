package com.android.thinkive.framework.compatible;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named request parameters, kept in the order they were added; values are text or objects such
 * as a file part.
 */
public class Parameter {

    private final LinkedHashMap<String, Object> mParams = new LinkedHashMap<String, Object>();

    public void addParameter(String key, Object value) {
        mParams.put(key, value);
    }

    public void addFromMap(Map<String, ?> map) {
        if (map != null) {
            mParams.putAll(map);
        }
    }

    public Object getObject(String key) {
        return mParams.get(key);
    }

    public String getString(String key) {
        Object value = mParams.get(key);
        return value == null ? null : value.toString();
    }

    public boolean isEmpty() {
        return mParams.isEmpty();
    }

    public Iterator<String> keys() {
        return mParams.keySet().iterator();
    }

    /**
     * The parameters as text.
     */
    public HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            params.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return params;
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}
