/*
 * Models a tip with a title and content, builds single tips and lists of tips from JSON text, and
 * passes them between Android components as Parcelables. formatVideoTipArr parses an array and
 * hands each element's text to formatVideoTip, which builds one tip. The Parcel constructor must
 * read fields in the order writeToParcel writes them.
 */
package com.jalvirex.onewayvideo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseVideoTip implements Parcelable {
    private String tipContent;
    private String tipTitle;

    /**
     * Reads tipContent before tipTitle, matching writeToParcel; the subclass Parcel constructor
     * calls this first, so any change here shifts every field it reads afterwards.
     */
    protected BaseVideoTip(Parcel in) {
        tipContent = in.readString();
        tipTitle = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tipContent);
        dest.writeString(tipTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseVideoTip> CREATOR = new Creator<BaseVideoTip>() {
        @Override
        public BaseVideoTip createFromParcel(Parcel in) {
            return new BaseVideoTip(in);
        }

        @Override
        public BaseVideoTip[] newArray(int size) {
            return new BaseVideoTip[size];
        }
    };

    /**
     * Returns null for null or empty input and for text that fails to parse, but an empty list for
     * "[]". Each element is passed on as text, so an element that isn't an object becomes a null
     * entry rather than being dropped.
     */
    public static List<BaseVideoTip> formatVideoTipArr(String json) {

        try {
            if (!TextUtils.isEmpty(json)) {
                JSONArray jsonArrar = new JSONArray(json);
                List<BaseVideoTip> baseVideoTips = new ArrayList<>();
                if (jsonArrar.length() > 0) {
                    for (int i = 0; i < jsonArrar.length(); i++) {
                        baseVideoTips.add(formatVideoTip(jsonArrar.optString(i)));
                    }
                }
                return baseVideoTips;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Missing keys become "" through optString, so a parsed tip never holds null fields; text that
     * isn't a JSON object gives null.
     */
    public static BaseVideoTip formatVideoTip(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            BaseVideoTip baseVideoTip = new BaseVideoTip();
            baseVideoTip.setTipContent(jsonObject.optString("tipContent"));
            baseVideoTip.setTipTitle(jsonObject.optString("tipTitle"));
            return baseVideoTip;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getTipContent() {
        return tipContent;
    }

    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public BaseVideoTip() {
    }

}
