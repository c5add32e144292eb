package com.android.thinkive.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as text ("yyyy-MM-dd HH:mm:ss" unless a format is given) and dates.
 */
public class TimeUtils {

    private static SimpleDateFormat defaultFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    public static String getNowString() {
        return getNowString(defaultFormat());
    }

    public static String getNowString(SimpleDateFormat format) {
        return format.format(new Date());
    }

    public static Date getNowDate() {
        return new Date();
    }

    /**
     * @return the date of the text, or null when it is no date of the default format
     */
    public static Date string2Date(String time) {
        try {
            return defaultFormat().parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The date of the text moved by timeSpan units of unitMillis milliseconds
     * (getDate(t, 20, 3600000) is 20 hours after t).
     */
    public static Date getDate(String time, long timeSpan, int unitMillis) {
        Date date = string2Date(time);
        return date == null ? null : new Date(date.getTime() + timeSpan * unitMillis);
    }
}
