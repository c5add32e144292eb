package com.jalvirex.fxc.evsavel.v3.constant;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the v3 video screens, read from res/xml/configuration_v3.xml:
 * &lt;group name="section"&gt;&lt;item name="key" value="..."/&gt;&lt;/group&gt;.
 */
public class ConfigStore {
    private static final Map<String, Map<String, String>> sections = new HashMap<>();

    public static synchronized void initialize(XmlResourceParser parser) {
        try {
            Map<String, String> group = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String name = parser.getAttributeValue(null, "name");
                if ("group".equals(parser.getName())) {
                    group = sections.get(name);
                    if (group == null) sections.put(name, group = new HashMap<>());
                } else if ("item".equals(parser.getName()) && group != null) {
                    group.put(name, parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("configuration_v3", e);
        } finally {
            parser.close();
        }
    }

    public static synchronized String getConfigValue(String section, String key) {
        Map<String, String> group = sections.get(section);
        return group == null ? null : group.get(key);
    }

    public static int getIntConfigValue(String section, String key) {
        String value = getConfigValue(section, key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
