package com.android.thinkive.framework.util;

/**
 * Number parsing that gives a default instead of throwing.
 */
public class StringUtils {

    /**
     * @return the number, or 0 when text is no integer
     */
    public static int parseInt(String text) {
        return stringToInt(text, 0);
    }

    public static int stringToInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * @return the number, or 0 when text is no number
     */
    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
