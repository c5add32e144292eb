package dalravex.engine;

import android.app.Activity;

import dalravex.exocrengine.DictManager;

/**
 * Starts and stops the recognition engine that the ID-card, card and vehicle-licence scans share.
 */
public class EngineManager {
    private static final EngineManager INSTANCE = new EngineManager();

    private EngineManager() {
    }

    public static EngineManager getInstance() {
        return INSTANCE;
    }

    /** Loads the dictionary unless it is loaded; false with DictManager.getErrorMessage() on failure. */
    public boolean initEngine(Activity activity) {
        return DictManager.hasInit() || DictManager.initDict(activity);
    }

    public void finishEngine() {
        DictManager.finishDict();
    }

    public String getKernelVersion() {
        return DictManager.getKernelVersion();
    }
}
