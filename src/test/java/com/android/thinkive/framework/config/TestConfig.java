package com.android.thinkive.framework.config;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Method;

/**
 * Feeds configuration.xml text to ConfigManager's own parser, as the app's start reads its file.
 */
public class TestConfig {

    public static void load(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<configuration>" + xml + "</configuration>"));
        Method parse = ConfigManager.class.getDeclaredMethod("parse", XmlPullParser.class);
        parse.setAccessible(true);
        parse.invoke(ConfigManager.getInstance(), parser);
    }
}
