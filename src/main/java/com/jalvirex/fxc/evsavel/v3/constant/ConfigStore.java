package com.jalvirex.fxc.evsavel.v3.constant;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.android.thinkive.framework.JalvirexInitializer;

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
        sections.clear();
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
        if (sections.isEmpty()) { // read before Message60005 initialised it (70011 first)
            Context context = JalvirexInitializer.getInstance().getContext();
            initialize(context.getResources().getXml(context.getResources()
                    .getIdentifier("configuration_v3", "xml", context.getPackageName())));
        }
        Map<String, String> group = sections.get(section);
        return group == null ? null : group.get(key);
    }

    public static int getIntConfigValue(String section, String key) {
        String value = getConfigValue(section, key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
