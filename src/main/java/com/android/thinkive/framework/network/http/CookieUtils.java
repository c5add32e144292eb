package com.android.thinkive.framework.network.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns cookie strings ("a=1; b=2") into ordered name-value maps and back.
 */
public class CookieUtils {

    /**
     * Adds the cookies of cookieStr to cookie (a new map when null); a later value of a name wins.
     */
    public static LinkedHashMap<String, String> formatCookieStrToMap(LinkedHashMap<String, String> cookie, String cookieStr) {
        if (cookie == null) {
            cookie = new LinkedHashMap<String, String>();
        }
        if (cookieStr == null) {
            return cookie;
        }
        for (String part : cookieStr.split(";")) {
            int index = part.indexOf('=');
            String name = (index < 0 ? part : part.substring(0, index)).trim();
            if (name.length() > 0) {
                cookie.put(name, index < 0 ? null : part.substring(index + 1));
            }
        }
        return cookie;
    }

    public static String formatCookieMapToStr(LinkedHashMap<String, String> cookie) {
        StringBuilder sb = new StringBuilder();
        if (cookie != null) {
            for (Map.Entry<String, String> entry : cookie.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(entry.getKey());
                if (entry.getValue() != null) {
                    sb.append('=').append(entry.getValue());
                }
            }
        }
        return sb.toString();
    }
}
