package com.jalvirex.onewayvideo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版单个问题 (questionJson), 键名与字段同名
 */
public class QuestionJson {

    private String tip_content;
    private String tip_title;
    private String failans;
    private String prompt;
    private String standardans;
    private String wait_time;
    private String identification_type;

    public static QuestionJson formatFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            QuestionJson question = new QuestionJson();
            question.tip_content = jsonObject.optString("tip_content");
            question.tip_title = jsonObject.optString("tip_title");
            question.failans = jsonObject.optString("failans");
            question.prompt = jsonObject.optString("prompt");
            question.standardans = jsonObject.optString("standardans");
            question.wait_time = jsonObject.optString("wait_time");
            question.identification_type = jsonObject.optString("identification_type");
            return question;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getTip_content() {
        return tip_content;
    }

    public String getTip_title() {
        return tip_title;
    }

    public String getFailans() {
        return failans;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getStandardans() {
        return standardans;
    }

    public String getWait_time() {
        return wait_time;
    }

    public String getIdentification_type() {
        return identification_type;
    }
}
