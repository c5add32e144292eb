package com.jalvirex.adf.tools;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's settings from res/xml/configuration.xml, by group and item:
 * &lt;group name="g"&gt;&lt;item name="i" value="v"/&gt;&lt;/group&gt;. The items of group "server"
 * (name = server name, value = its address) also fill serverNames and serverIps.
 */
public class ConfigReader {

    private static final Map<String, Map<String, String>> groups = new HashMap<String, Map<String, String>>();

    public static String[] serverNames = new String[0];

    public static String[] serverIps = new String[0];

    /**
     * Reads the groups of the parser's document; they replace those read before.
     */
    public static synchronized void load(XmlPullParser parser) {
        groups.clear();
        List<String> names = new ArrayList<String>();
        List<String> ips = new ArrayList<String>();
        try {
            Map<String, String> group = null;
            String groupName = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && "group".equals(parser.getName())) {
                    group = null;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                if ("group".equals(parser.getName())) {
                    groupName = name;
                    group = new HashMap<String, String>();
                    groups.put(name, group);
                } else if ("item".equals(parser.getName()) && group != null && name != null) {
                    String value = parser.getAttributeValue(null, "value");
                    group.put(name, value == null ? "" : value);
                    if ("server".equals(groupName)) {
                        names.add(name);
                        ips.add(value);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the configuration", e);
        }
        serverNames = names.toArray(new String[0]);
        serverIps = ips.toArray(new String[0]);
    }

    /**
     * @return the item's value, or "" when it is not configured
     */
    public static synchronized String getItemValue(String group, String item) {
        Map<String, String> items = groups.get(group);
        String value = items == null ? null : items.get(item);
        return value == null ? "" : value;
    }

    /**
     * @return the item's value as a number, or 0 when it is not one
     */
    public static int getItemIntValue(String group, String item) {
        try {
            return Integer.parseInt(getItemValue(group, item).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getValue(String group, String item) {
        return getItemValue(group, item);
    }

    public static String getConfigValue(String group, String item) {
        return getItemValue(group, item);
    }

    public static String getString(String group, String item) {
        return getItemValue(group, item);
    }
}
