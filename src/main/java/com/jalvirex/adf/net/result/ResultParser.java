package com.jalvirex.adf.net.result;

import org.json.JSONObject;

/**
 * Reads a request's result JSON {"errorNo": .., "errorInfo": ..}.
 */
public class ResultParser {

    private final JSONObject json;

    public ResultParser(String result) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(result);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }

    /** The result's errorNo; -1 when the result holds none. */
    public int getErrorNo() {
        return json.optInt("errorNo", -1);
    }
}
