package com.android.thinkive.framework.config;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Feeds configuration.xml text to ConfigManager, as the app's start reads its file.
 */
public class TestConfig {

    public static void load(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<configuration>" + xml + "</configuration>"));
        ConfigManager.getInstance().parse(parser);
    }
}
