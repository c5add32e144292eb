/*
 * Java side of the dom_jni native library: recognition, cropping, blur checks and bank card BIN
 * lookup all run in native code, and most instance calls take a long handle as nativePtr or
 * engine. The library is loaded once at class initialisation, so native methods are usable from
 * then on. Native code reports detected quads through callback, which forwards them to the
 * Drawback listener set with setDrawCallBack.
 */
package dalravex.dom;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

public class DeepEngineNative {
    private Drawback drawCallBack;

    public void setDrawCallBack(Drawback drawCallBack) {
        this.drawCallBack = drawCallBack;
    }

    static {
        // If the library cannot be found, class initialisation fails with an UnsatisfiedLinkError.
        System.loadLibrary("dom_jni");
    }

    public native long init(int taskMask, String modelPath, int threadCount, int gpuId, String flatSign, Map<String,float[]> ths, Context context);
    public native void enableDbg(boolean enable);

    public native Bitmap cropImageByHomographyTrans(Bitmap bitmap, float[] fv);

    public static native String getVersion();

    public static native String auth(String cpuid_func, Context context);

    public native long setValidationThs(long nativePtr, Map<String,float[]> ths, Context context);

    public native String recognizeImage(long nativePtr, Bitmap cardImg, int card_type, boolean isElectron);

    public native String recognizeObject(long nativePtr, byte[] frameData, int width, int height, int card_type, boolean isElectron);

    public native String recognizeStream(long nativePtr, byte[] frameData, int width, int height, boolean portrait, int card_type, boolean isElectron);

    public native void release(long engine);

    public native Bitmap getOCRImage(long engine);

    public native boolean isImageBlur(long engine, byte[] bytes, int width, int height);

    public interface Drawback {
        void onDrawQuad(String quad);
    }

    // Invoked from native code
    private void callback(String quad){
        // drawCallBack is used without a null check, so setDrawCallBack must run before native
        // code can report a quad.
        drawCallBack.onDrawQuad(quad);
    }

    /**
     * The constants count up from 1: BANKCARD is 1, IDCARD 2, and so on to DLJMLWGATTXZ at 11;
     * CardInfo.parseRecoResult maps the same numbers to EngineManager.cardType values.
     */
    public static int EXCARD_TYPE_BANKCARD = 1;
    public static int EXCARD_TYPE_IDCARD = EXCARD_TYPE_BANKCARD + 1;
    public static int EXCARD_TYPE_GAT_RES_PERMIT = EXCARD_TYPE_IDCARD + 1;
    public static int EXCARD_TYPE_BUSINESS_LICENSE = EXCARD_TYPE_GAT_RES_PERMIT + 1;
    public static int EXCARD_TYPE_HK_IDCARD = EXCARD_TYPE_BUSINESS_LICENSE + 1;
    public static int EXCARD_TYPE_MO_IDCARD = EXCARD_TYPE_HK_IDCARD + 1;
    public static int EXCARD_TYPE_GATJMLWNDTXZ  = EXCARD_TYPE_MO_IDCARD + 1;
    public static int EXCARD_TYPE_IDCARD_FOREIGN = EXCARD_TYPE_GATJMLWNDTXZ + 1;
    public static int EXCARD_TYPE_TMP_IDCARD = EXCARD_TYPE_IDCARD_FOREIGN + 1;      //临时居民身份证
    public static int EXCARD_TYPE_PASSPORT = EXCARD_TYPE_TMP_IDCARD + 1;
    public static int EXCARD_TYPE_DLJMLWGATTXZ = EXCARD_TYPE_PASSPORT + 1;


    public native String getBankcardBinByNumber(long nativePtr, String card_number);

}
