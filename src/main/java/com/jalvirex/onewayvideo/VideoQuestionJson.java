/*
 * Extends the tip model into one question: expected and failure answers, a prompt, timing values
 * kept as strings, and three nested tips for error, no voice and the standard answer. Questions
 * come either from JSON text through formatQuestionArr and format, or from QuestionJson objects
 * through convertFromQuestionJson, and the two paths fill different fields. writeToParcel and the
 * Parcel constructor extend the base class's order with base fields first, so both must change
 * together.
 */
package com.jalvirex.onewayvideo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoQuestionJson extends BaseVideoTip {
    private String failans;

    private String standardans;

    private String waitTime;

    private String noAnswerPromptTime;

    /**
     * Set only by convertFromQuestionJson; format never reads it, so it stays null for questions
     * parsed from JSON.
     */
    private String identification_type;

    private String prompt;

    private String pauseTime;

    private String longPauseTime;

    private String longPauseBtn;

    /**
     * Each nested tip is null when its key is missing or its value isn't a JSON object.
     */
    private BaseVideoTip errorTip;
    private BaseVideoTip noVoiceTip;
    private BaseVideoTip standardansTip;

    public void setFailans(String failans) {
        this.failans = failans;
    }

    public void setStandardans(String standardans) {
        this.standardans = standardans;
    }

    public void setWaitTime(String waitTime) {
        this.waitTime = waitTime;
    }

    public void setNoAnswerPromptTime(String noAnswerPromptTime) {
        this.noAnswerPromptTime = noAnswerPromptTime;
    }

    public void setIdentification_type(String identification_type) {
        this.identification_type = identification_type;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getFailans() {
        return this.failans;
    }

    public String getStandardans() {
        return this.standardans;
    }

    public String getWaitTime() {
        return this.waitTime;
    }

    public String getNoAnswerPromptTime() {
        return this.noAnswerPromptTime;
    }

    public String getIdentification_type() {
        return this.identification_type;
    }

    public String getPrompt() {
        return this.prompt;
    }

    public String getPauseTime() {
        return pauseTime;
    }

    public void setPauseTime(String pauseTime) {
        this.pauseTime = pauseTime;
    }

    public String getLongPauseTime() {
        return longPauseTime;
    }

    public void setLongPauseTime(String longPauseTime) {
        this.longPauseTime = longPauseTime;
    }

    public String getLongPauseBtn() {
        return longPauseBtn;
    }

    public void setLongPauseBtn(String longPauseBtn) {
        this.longPauseBtn = longPauseBtn;
    }

    public BaseVideoTip getErrorTip() {
        return errorTip;
    }

    public void setErrorTip(BaseVideoTip errorTip) {
        this.errorTip = errorTip;
    }

    public BaseVideoTip getNoVoiceTip() {
        return noVoiceTip;
    }

    public void setNoVoiceTip(BaseVideoTip noVoiceTip) {
        this.noVoiceTip = noVoiceTip;
    }

    public BaseVideoTip getStandardansTip() {
        return standardansTip;
    }

    public void setStandardansTip(BaseVideoTip standardansTip) {
        this.standardansTip = standardansTip;
    }

    /**
     * Unlike formatVideoTipArr there is no empty-string check: "" fails to parse and returns null,
     * as does any invalid array text, while "[]" gives an empty list. Elements that aren't objects
     * become null entries.
     */
    public static List<VideoQuestionJson> formatQuestionArr(String json) {

        try {
            JSONArray jsonArrar = new JSONArray(json);
            List<VideoQuestionJson> questionJsonList = new ArrayList<>();
            if (jsonArrar.length() > 0) {
                for (int i = 0; i < jsonArrar.length(); i++) {
                    questionJsonList.add(format(jsonArrar.optString(i)));
                }
            }
            return questionJsonList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every string field except identification_type comes from optString, so missing keys give ""
     * rather than null. Example: {"tipTitle":"Q1","waitTime":"5"} yields tipTitle "Q1", waitTime
     * "5", every other string "", and all three tips null. Returns null only when the text itself
     * isn't a JSON object.
     */
    public static VideoQuestionJson format(String json) {

        try {

            JSONObject jsonObject = new JSONObject(json);
            VideoQuestionJson question = new VideoQuestionJson();

            question.setTipContent(jsonObject.optString("tipContent"));
            question.setTipTitle(jsonObject.optString("tipTitle"));
            question.setStandardans(jsonObject.optString("standardans"));
            question.setPrompt(jsonObject.optString("prompt"));
            question.setFailans(jsonObject.optString("failans"));
            question.setWaitTime(jsonObject.optString("waitTime"));
            question.setNoAnswerPromptTime(jsonObject.optString("noAnswerPromptTime"));
            question.setPauseTime(jsonObject.optString("pauseTime"));
            question.setLongPauseTime(jsonObject.optString("longPauseTime"));
            question.setLongPauseBtn(jsonObject.optString("longPauseBtn"));
            // optString returns a nested object as its JSON text, which formatVideoTip parses
            // again; a missing key gives "", which fails to parse and leaves the tip null.
            question.setErrorTip(formatVideoTip(jsonObject.optString("errorTip")));
            question.setNoVoiceTip(formatVideoTip(jsonObject.optString("noVoiceTip")));
            question.setStandardansTip(formatVideoTip(jsonObject.optString("standardansTip")));

            return question;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null list gives an empty list and null elements are skipped, so the result can be shorter
     * than the input. Only the base tip fields, failans, prompt, standardans, waitTime and
     * identification_type are copied; pauseTime, longPauseTime, longPauseBtn, noAnswerPromptTime
     * and the three tips stay null.
     */
    public static List<VideoQuestionJson> convertFromQuestionJson(List<QuestionJson> questionJsons1) {

        try {
            List<VideoQuestionJson> videoQuestionJsons = new ArrayList<>();
            if (questionJsons1 != null) {
                for (int i = 0; i < questionJsons1.size(); i++) {
                    QuestionJson questionJson = questionJsons1.get(i);

                    if (questionJson != null) {
                        VideoQuestionJson videoQuestionJson = new VideoQuestionJson();
                        videoQuestionJson.setTipContent(questionJson.getTip_content());
                        videoQuestionJson.setTipTitle(questionJson.getTip_title());

                        videoQuestionJson.setFailans(questionJson.getFailans());
                        // Prefixes the source prompt with the fixed text "请回答", so a prompt "X"
                        // becomes "请回答X"; format applies no such prefix.
                        videoQuestionJson.setPrompt("请回答" + questionJson.getPrompt());
                        videoQuestionJson.setStandardans(questionJson.getStandardans());
                        videoQuestionJson.setWaitTime(questionJson.getWait_time());
                        videoQuestionJson.setIdentification_type(questionJson.getIdentification_type());
                        videoQuestionJsons.add(videoQuestionJson);
                    }
                }
            }
            return videoQuestionJsons;

        } catch (Exception e) {
            // Any exception thrown while copying discards the partly built list and returns null.
            e.printStackTrace();
            return null;
        }

    }


    public VideoQuestionJson() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(failans);
        dest.writeString(standardans);
        dest.writeString(waitTime);
        dest.writeString(noAnswerPromptTime);
        dest.writeString(identification_type);
        dest.writeString(prompt);
        dest.writeString(pauseTime);
        dest.writeString(longPauseTime);
        dest.writeString(longPauseBtn);

        // writeParcelable records each tip's class along with its fields, so a null tip is written
        // as null and read back as null by readParcelable.
        dest.writeParcelable(errorTip, flags);
        dest.writeParcelable(noVoiceTip, flags);
        dest.writeParcelable(standardansTip, flags);
    }

    /**
     * The read order must mirror writeToParcel exactly: base fields, the nine strings, then the
     * three tips.
     */
    protected VideoQuestionJson(Parcel in) {
        super(in);
        failans = in.readString();
        standardans = in.readString();
        waitTime = in.readString();
        noAnswerPromptTime = in.readString();
        identification_type = in.readString();
        prompt = in.readString();
        pauseTime = in.readString();
        longPauseTime = in.readString();
        longPauseBtn = in.readString();
        // The class loader from BaseVideoTip lets readParcelable find the tip's CREATOR when
        // unparcelling.
        errorTip = in.readParcelable(BaseVideoTip.class.getClassLoader());
        noVoiceTip = in.readParcelable(BaseVideoTip.class.getClassLoader());
        standardansTip = in.readParcelable(BaseVideoTip.class.getClassLoader());
    }

    /**
     * Shadows the base CREATOR, so unparcelling through this class gives the subclass with all its
     * fields, not a bare BaseVideoTip.
     */
    public static final Creator<VideoQuestionJson> CREATOR = new Creator<VideoQuestionJson>() {
        @Override
        public VideoQuestionJson createFromParcel(Parcel in) {
            return new VideoQuestionJson(in);
        }

        @Override
        public VideoQuestionJson[] newArray(int size) {
            return new VideoQuestionJson[size];
        }
    };
}
