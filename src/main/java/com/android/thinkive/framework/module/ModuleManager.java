package com.android.thinkive.framework.module;

import java.util.ArrayList;

/**
 * The modules that can answer messages, by name, in registration order.
 */
public class ModuleManager {

    private static final ModuleManager INSTANCE = new ModuleManager();

    private final ArrayList<ModuleEntry> mModules = new ArrayList<ModuleEntry>();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registering a name again replaces the module held under it.
     */
    public synchronized void registerModule(IModule module, String moduleName) {
        if (module == null || moduleName == null) {
            return;
        }
        unRegisterModule(moduleName);
        mModules.add(new ModuleEntry(moduleName, module));
    }

    public synchronized void unRegisterModule(String moduleName) {
        for (int i = mModules.size() - 1; i >= 0; i--) {
            if (mModules.get(i).getModuleName().equals(moduleName)) {
                mModules.remove(i);
            }
        }
    }

    /**
     * Removes the name only while it still holds this module, so a screen that leaves late does not
     * unregister the one that took its name.
     */
    public synchronized void unRegisterModule(String moduleName, IModule module) {
        for (int i = mModules.size() - 1; i >= 0; i--) {
            ModuleEntry entry = mModules.get(i);
            if (entry.getModuleName().equals(moduleName) && entry.getModule() == module) {
                mModules.remove(i);
            }
        }
    }

    public synchronized IModule getModule(String moduleName) {
        if (moduleName == null) {
            return null;
        }
        for (ModuleEntry entry : mModules) {
            if (entry.getModuleName().equals(moduleName)) {
                return entry.getModule();
            }
        }
        return null;
    }

    public synchronized ArrayList<ModuleEntry> getAllModule() {
        return new ArrayList<ModuleEntry>(mModules);
    }
}
