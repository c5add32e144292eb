package com.android.thinkive.framework.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to beans, by their field names (Gson).
 */
public class JsonParseUtil {

    private static final Gson GSON = new Gson();

    public static <T> T parseJsonToObject(JSONObject json, Class<T> clazz) {
        return json == null ? null : GSON.fromJson(json.toString(), clazz);
    }

    /**
     * The beans of a JSON array text.
     */
    public static <T> List<T> paseJsonToList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(GSON.fromJson(element, clazz));
        }
        return list;
    }
}
