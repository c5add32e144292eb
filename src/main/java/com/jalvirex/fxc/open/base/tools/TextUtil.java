/*
 * Turns an HTML string into styled text, sending font tags to a custom tag handler, on every API
 * level. Empty input gives "", and if parsing throws, the raw input is returned as plain text.
 */
package com.jalvirex.fxc.open.base.tools;

import android.os.Build;
import android.support.v4.text.HtmlCompat;
import android.text.Html;
import android.text.TextUtils;

import com.jalvirex.fxc.open.base.tools.text.CustomHtmlTagHandler;
import com.jalvirex.fxc.open.base.tools.text.CustomSpanTag;

/**
 * 字符串工具类
 */
public class TextUtil {
	
	
	public static CharSequence fromHtml(String inText) {
		try {
		
		  if(TextUtils.isEmpty(inText)) {
		    return "";
		  }
		  
		  // A fresh handler is built on every call, so no tag state carries over between calls.
		  CustomHtmlTagHandler customHtmlTagHandler = new CustomHtmlTagHandler();
		  customHtmlTagHandler.registerTag("font", new CustomSpanTag());

		  // On API 24 and above the legacy mode flag is passed explicitly; the older two-argument
		  // path below has no flags parameter.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    return HtmlCompat.fromHtml(inText,Html.FROM_HTML_MODE_LEGACY,null,customHtmlTagHandler);
		  }
		  
		  return Html.fromHtml(inText, null, customHtmlTagHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only after an exception, and returns the original markup unstyled.
		return inText;
		
	}
}
