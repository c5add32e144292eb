/*
 * Filters resource ids: an id whose hex form starts with "1" becomes INVALID_ID (0), and other ids
 * pass through unchanged.
 */
package com.jalvirex.fxc.skin;

public abstract class SkinCompatHelper {

    protected static final String SYSTEM_ID_PREFIX = "1";
    public static final int INVALID_ID = 0;

    public static final int checkResourceId(int resId) {
        // For example, 0x01080000 becomes "1080000" (with no leading zero) and yields 0, while
        // 0x7f020001 is returned unchanged.
        String resString = Integer.toHexString(resId);
        if (resString.startsWith(SYSTEM_ID_PREFIX)) {
            return INVALID_ID;
        }
        return resId;
    }

    public abstract void applySkin();
}
