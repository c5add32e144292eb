/*
 * Returns localized error messages and labels by index, picking the table from the static locale:
 * US selects English, TRADITIONAL_CHINESE selects ErrorStrings, and any other locale selects the
 * Chinese tables.
 */
package com.iflytek.errors;

import java.util.Locale;

/**
 * String resources, Multi-language support
 *
 */
public class StringResources {

	public static Locale locale = Locale.CHINA;
	
	public static String getErrorMessage( int code )
	{
		String[] errorMessages = ChineseStrings.errorMessages;
		// Matching uses equals, so Locale.ENGLISH or Locale.UK do not equal US and get the Chinese
		// tables.
		if(locale.equals(Locale.US))
		{
			errorMessages = EnglishStrings.errorMessages;
		}
		else if(locale.equals(Locale.TRADITIONAL_CHINESE))
		{
			errorMessages = ErrorStrings.errorMessages;
		}
		
		// Code 0 and out-of-range codes fall back to label 1, so getErrorMessage(0) under
		// Locale.US returns "Unexpected error".
		if(code > 0 && code < errorMessages.length)
			return errorMessages[code];
		
		return getLabel(1);
	}
	
	public static String getLabel( int key )
	{		
		String[] labels = ChineseStrings.labels;
		
		if(locale.equals(Locale.US))
		{
			labels = EnglishStrings.labels;
		}
		else if(locale.equals(Locale.TRADITIONAL_CHINESE))
		{
			labels = ErrorStrings.errorHeaders;
		}
		
		// An out-of-range key yields an empty string instead of throwing.
		if( key < 0 || key >= labels.length  ) {
			return "";
		} 
		return labels[key];
		
	}
	
}
