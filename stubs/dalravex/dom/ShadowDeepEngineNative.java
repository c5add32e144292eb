// Stand-in (Robolectric shadow) for the natives of dalravex.dom.DeepEngineNative, the new engine's JNI
// library dom_jni, which can't be had here. It holds no licence: auth always refuses. The recognition
// calls read the card from a QR code or barcode in the frame (see CardCode) and answer in the engine's
// JSON; a frame without one gives no shape.
package dalravex.dom;

import android.content.Context;
import android.graphics.Bitmap;

import dalravex.exocrengine.CardCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

@Implements(DeepEngineNative.class)
public class ShadowDeepEngineNative {
    private Bitmap ocrImage;
    private int taskMask;

    @Implementation
    protected static String getVersion() {
        return "{\"version\":\"stand-in\"}";
    }

    /** -80027: no licence file; -80026: a file, but none this stand-in can verify. */
    @Implementation
    protected static String auth(String licensePath, Context context) {
        boolean exists = licensePath != null && !licensePath.isEmpty() && new File(licensePath).exists();
        return "{\"status\":" + (exists ? -80026 : -80027) + "}";
    }

    @Implementation
    protected long init(int taskMask, String modelPath, int threadCount, int gpuId, String flatSign, Map<String, float[]> ths, Context context) {
        this.taskMask = taskMask;
        return 1;
    }

    @Implementation
    protected void enableDbg(boolean enable) {
    }

    @Implementation
    protected long setValidationThs(long nativePtr, Map<String, float[]> ths, Context context) {
        return 0;
    }

    @Implementation
    protected boolean isImageBlur(long engine, byte[] bytes, int width, int height) {
        return false;
    }

    @Implementation
    protected String recognizeStream(long nativePtr, byte[] frame, int height, int width, boolean portrait, int cardType, boolean isElectron) {
        CardCode code = CardCode.read(frame, width, height);
        return answer(code, code == null ? null : CardCode.gray(frame, width, height));
    }

    @Implementation
    protected String recognizeImage(long nativePtr, Bitmap cardImg, int cardType, boolean isElectron) {
        return answer(CardCode.read(cardImg), cardImg);
    }

    @Implementation
    protected Bitmap getOCRImage(long engine) {
        return ocrImage;
    }

    @Implementation
    protected String getBankcardBinByNumber(long nativePtr, String number) {
        return "{\"status\":-1}";
    }

    @Implementation
    protected void release(long engine) {
        ocrImage = null;
    }

    /** {"status":0,"shapes":[…]}: one shape with the card's fields as struct_result items. */
    private String answer(CardCode code, Bitmap whole) {
        try {
            JSONObject out = new JSONObject().put("status", 0);
            JSONArray shapes = new JSONArray();
            out.put("shapes", shapes);
            if (code == null) return out.toString();
            ocrImage = code.crop(whole);
            int w = ocrImage.getWidth(), h = ocrImage.getHeight();
            JSONArray box = box(code.box.left, code.box.top, code.box.right, code.box.bottom);
            JSONArray items = new JSONArray();
            int id = 1;
            for (Iterator<String> it = code.fields.keys(); it.hasNext(); id++) {
                String key = it.next();
                items.put(new JSONObject().put("id", id).put("name", key).put("key", key)
                        .put("value", code.get(key)).put("box", box(0, 0, w, h)));
            }
            boolean back = code.get("name").isEmpty() && code.get("bankName").isEmpty() && code.get("cardNum").isEmpty();
            shapes.put(new JSONObject().put("type", taskMask).put("validation", 0).put("box", box)
                    .put("val_results", new JSONArray())
                    .put("struct_result", new JSONObject().put("success", true).put("type", back ? 2 : 1).put("items", items)));
            return out.toString();
        } catch (Exception e) {
            return "{\"status\":-1}";
        }
    }

    private static JSONArray box(int l, int t, int r, int b) throws org.json.JSONException {
        return new JSONArray().put(new JSONArray().put(l).put(t)).put(new JSONArray().put(r).put(t))
                .put(new JSONArray().put(r).put(b)).put(new JSONArray().put(l).put(b));
    }
}
