package com.jalvirex.fxc.open.base.tools;

import com.android.thinkive.framework.module.IModule;
import com.android.thinkive.framework.module.ModuleManager;

/**
 * The framework module registered under a name, or null.
 */
public class ModuleManagerCompat {

    public static IModule getModule(String moduleName) {
        return moduleName == null ? null : ModuleManager.getInstance().getModule(moduleName);
    }
}
