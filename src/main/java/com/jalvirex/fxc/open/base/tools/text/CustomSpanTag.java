package com.jalvirex.fxc.open.base.tools.text;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.Map;

/**
 * &lt;font color="#rrggbb" size="14"&gt;: the text's colour and its size in dp.
 */
public class CustomSpanTag {

    private int start;
    private Map<String, String> attributes;

    public void start(Editable output, Map<String, String> attributes) {
        this.start = output.length();
        this.attributes = attributes;
    }

    public void end(Editable output) {
        int end = output.length();
        if (attributes == null || end <= start) {
            return;
        }
        String color = attributes.get("color");
        if (color != null) {
            try {
                output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException ignored) {
            }
        }
        String size = attributes.get("size");
        if (size != null) {
            try {
                output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size.replace("px", "").replace("dp", "").trim()), true),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
