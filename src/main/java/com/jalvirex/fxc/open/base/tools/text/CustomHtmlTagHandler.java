package com.jalvirex.fxc.open.base.tools.text;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import java.lang.reflect.Field;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the tags that Html leaves to a tag handler to the span tag registered for them, with
 * their attributes.
 */
public class CustomHtmlTagHandler implements Html.TagHandler {

    private final Map<String, CustomSpanTag> tags = new HashMap<>();

    public void registerTag(String tag, CustomSpanTag spanTag) {
        tags.put(tag.toLowerCase(), spanTag);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        CustomSpanTag spanTag = tags.get(tag.toLowerCase());
        if (spanTag == null) {
            return;
        }
        if (opening) {
            spanTag.start(output, attributesOf(xmlReader));
        } else {
            spanTag.end(output);
        }
    }

    /**
     * The opening tag's attributes, read from the HTML parser's current element.
     */
    private static Map<String, String> attributesOf(XMLReader xmlReader) {
        Map<String, String> result = new HashMap<>();
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Attributes atts = (Attributes) attsField.get(element);
            for (int i = 0; i < atts.getLength(); i++) {
                result.put(atts.getLocalName(i), atts.getValue(i));
            }
        } catch (Exception e) {
            // a parser without these fields: the tag keeps its default look
        }
        return result;
    }
}
