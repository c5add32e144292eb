package dalravex.domEngine;

import android.app.Activity;

import dalravex.dom.ModelManager;

import org.json.JSONObject;

import java.io.File;

/**
 * Starts the recognition engine for the card types of a scan: reads the licence, then loads the
 * model through ModelManager. One per process.
 */
public class EngineManager {
    private static final EngineManager INSTANCE = new EngineManager();
    private static boolean auth = false;
    private ModelManager modelManager;
    private cardType[] cardTypes;
    private Activity activity;

    /** In the order of DeepEngineNative.EXCARD_TYPE_* (1 … 11). */
    public enum cardType {
        DALRAVEXCardTypeBANKCARD,
        DALRAVEXCardTypeIDCARD,
        DALRAVEXCardTypeGAT_RES_PERMIT,
        DALRAVEXCardTypeBUSINESS_LICENSE,
        DALRAVEXCardTypeHK_IDCARD,
        DALRAVEXCardTypeMO_IDCARD,
        DALRAVEXCardTypeGATJMLWNDTXZ,
        DALRAVEXCardTypeIDCARD_FOREIGN,
        DALRAVEXCardTypeTMP_IDCARD,
        DALRAVEXCardTypePASSPORT,
        DALRAVEXCardTypeDLJMLWGATTXZ
    }

    private EngineManager() {
    }

    public static EngineManager getInstance() {
        return INSTANCE;
    }

    /** True once a licence has been read and accepted. */
    public static boolean isAuth() {
        return auth;
    }

    /** The licence file in the app's files, "" before the engine has an activity. */
    public String getLicensePath() {
        return activity == null ? "" : new File(activity.getFilesDir(), "dalravex.lic").getAbsolutePath();
    }

    public void setCardTypes(cardType[] cardTypes) {
        this.cardTypes = cardTypes;
    }

    public cardType[] getCardTypes() {
        return cardTypes;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Reads the licence, then loads the model of the first card type. False with
     * ModelManager.getErrorMessage() when either fails.
     */
    public boolean initEngine(Activity activity, cardType[] cardTypes) {
        this.activity = activity;
        this.cardTypes = cardTypes;
        if (modelManager == null) {
            modelManager = new ModelManager();
        }
        JSONObject licence = modelManager.readLicense(getLicensePath(), activity);
        auth = licence != null;
        return modelManager.InitModel(activity, cardTypes[0].ordinal() + 1);
    }

    public void finishEngine() {
        if (modelManager != null) {
            modelManager.FinishModel();
        }
    }

    /** "release" or "test", as the licence says; "" without one. */
    public String getVersionType() {
        return modelManager == null ? "" : modelManager.getVersionType();
    }

    /** The end of a test licence, yyyy-MM-dd. */
    public String getValidDate() {
        return modelManager == null ? "" : modelManager.getKernelInfo();
    }
}
