package com.jalvirex.adf.core.state;

/**
 * State of the digital keyboard that the page opened.
 */
public class KeyboardState {

    /** Whether the keyboard is showing. */
    public static boolean showing;

    /** Name of the page element the keyboard types into. */
    public static String eleName;
}
