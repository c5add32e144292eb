package com.soltetra.evsavel.util.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The SDK's own JSON array (org.json style) with unchecked errors; elements are wrapped as in
 * JSONObject.put, so a list of beans becomes a list of objects.
 */
public class JSONArray {

    private final List<Object> list = new ArrayList<Object>();

    public JSONArray() {
    }

    JSONArray(JSONObject.Tokener t) {
        if (t.next() != '[') throw t.error("A JSONArray text must start with '['");
        if (t.next() == ']') return;
        t.back();
        while (true) {
            list.add(t.nextValue());
            char c = t.next();
            if (c == ']') return;
            if (c != ',') throw t.error("Expected ',' or ']'");
        }
    }

    public JSONArray(Collection<?> collection) {
        if (collection != null) for (Object o : collection) list.add(JSONObject.wrap(o));
    }

    JSONArray(Object array) {
        for (int i = 0; i < Array.getLength(array); i++) list.add(JSONObject.wrap(Array.get(array, i)));
    }

    public JSONArray put(Object value) {
        list.add(JSONObject.wrap(value));
        return this;
    }

    public int length() {
        return list.size();
    }

    public Object opt(int index) {
        return index < 0 || index >= list.size() ? null : list.get(index);
    }

    public JSONObject optJSONObject(int index) {
        Object o = opt(index);
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (Object o : list) {
            if (sb.length() > 1) sb.append(',');
            sb.append(JSONObject.valueToString(o));
        }
        return sb.append(']').toString();
    }
}
