package com.android.thinkive.framework.keyboard;

import android.view.ViewTreeObserver;

import com.android.thinkive.framework.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The old keyboard's manager, as its callers use it: the new keyboard (keyboard2) registers its
 * layout listeners here, and 50211 and the host screens close the old keyboard when one shows.
 * The old keyboard's screens are not in the project, so none is ever open: getInstance gives null.
 */
public class KeyboardManager {

    /** The layout listener that watches the system keyboard, per activity. */
    public static Map<Object, ViewTreeObserver.OnGlobalLayoutListener> sOnGlobalLayoutListenerHashMap = new HashMap<>();

    private static KeyboardManager sInstance;

    private boolean showing;

    /**
     * @return the old keyboard that is open, or null
     */
    public static KeyboardManager getInstance() {
        return sInstance;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        showing = false;
        sInstance = null;
    }

    /**
     * @return the drawable name of the icon on the iOS-style keyboard header (system setting
     * "iOSKeyboardIcon"), "" for none
     */
    public static String getConfig_iOSKeyboardIcon() {
        return ConfigManager.getInstance().getSystemConfigValue("iOSKeyboardIcon", "");
    }
}
