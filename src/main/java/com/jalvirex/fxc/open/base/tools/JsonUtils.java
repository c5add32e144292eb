/*
 * Flattens the top-level keys of a JSON object into a String map using optString, so nested
 * objects and arrays become their JSON text. A null object gives null, and invalid text makes the
 * String overload throw JSONException.
 */
package com.jalvirex.fxc.open.base.tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  public static Map<String, String> jsonToMap(String jsonString) throws JSONException {

    return jsonToMap(new JSONObject(jsonString));
  }

  public static Map<String, String> jsonToMap(JSONObject jsonObject) {

    Map<String, String> threadPoolParams = null;
    if (jsonObject != null) {
      threadPoolParams = new HashMap<>();
      Iterator<String> it = jsonObject.keys();
      while (it.hasNext()) {
        String key = it.next();
        threadPoolParams.put(key, jsonObject.optString(key));
      }
    }
    return threadPoolParams;
  }

}
