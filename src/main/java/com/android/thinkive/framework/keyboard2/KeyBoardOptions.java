/*
 * Plain holder of public boolean keyboard display flags; only isFirstBindingShow and
 * hasStandardHeader default to true.
 */
package com.android.thinkive.framework.keyboard2;

public class KeyBoardOptions {
    public boolean isWindowModeShow = false;
    public boolean isFirstBindingShow = true;
    public  boolean isForceGetFocus;
    public boolean hasStandardHeader = true;
    public boolean hasTopSwitchSysKeyboard;
}
