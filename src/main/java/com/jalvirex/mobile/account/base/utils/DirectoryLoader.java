package com.jalvirex.mobile.account.base.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage folders of the old line's photo screens.
 */
public class DirectoryLoader {

    /** The app's external storage folder, or none when it can't be had. */
    public static List<String> getExtSDCardPaths() {
        List<String> paths = new ArrayList<String>();
        try {
            paths.add(com.jalvirex.fxc.open.base.tools.DirectoryLoader.getExtSDCardPath());
        } catch (Exception e) {
            // no external storage: the caller falls back to the primary storage
        }
        return paths;
    }
}
