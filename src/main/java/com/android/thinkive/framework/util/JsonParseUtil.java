package com.android.thinkive.framework.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

/**
 * JSON to beans by field name (Gson).
 */
public class JsonParseUtil {

    private static final Gson GSON = new Gson();

    public static <T> T parseJsonToObject(JSONObject json, Class<T> type) {
        return GSON.fromJson(json.toString(), type);
    }

    public static <T> List<T> paseJsonToList(String json, Class<T> type) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
