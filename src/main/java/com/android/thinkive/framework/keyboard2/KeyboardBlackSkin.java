package com.android.thinkive.framework.keyboard2;

/**
 * The colours of the keyboard's black skin (KeyboardService.initBlackSkinEnable).
 */
public class KeyboardBlackSkin {

    public String getKeyboardBgColor() {
        return "#ff1b1b1d";
    }

    /** Background of a white (letter or digit) key. */
    public String getKeyNormalBgColor() {
        return "#ff3a3a3c";
    }

    /** Background of a coloured (function) key when not pressed. */
    public String getNotPressedStateBgColor() {
        return "#ff2c2c2e";
    }

    public String getKeyPressedBgColor() {
        return "#ff636366";
    }
}
