// Stand-in for the reading part of the vendor's native card-recognition engines (no OCR engine can be
// had here): the card's printed fields are read from a QR code or barcode in the frame or bitmap with
// zxing. A QR code holds a JSON object of fields (keys as the engines name them: name, gender, nation,
// birth, address, cardNum, issuance, validDate, bankName, cardName, bankCardType, plateNo, ...); a
// barcode holds a card number. A frame without one is "not recognized" (null).
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

public final class CardCode {
    public final JSONObject fields;
    /** The card's area in the image: the code's points widened by half their span. */
    public final Rect box;

    private CardCode(JSONObject fields, Rect box) {
        this.fields = fields;
        this.box = box;
    }

    public String get(String key) {
        return fields.optString(key, "");
    }

    public static CardCode read(byte[] nv21, int width, int height) {
        if (nv21 == null || nv21.length < width * height) return null;
        return read(new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false), width, height);
    }

    /** From a packed RGB888 buffer, as the engine's nativeNV21toRGB888 writes it. */
    public static CardCode readRgb(byte[] rgb, int width, int height) {
        if (rgb == null || rgb.length < width * height * 3) return null;
        return read(new RGBLuminanceSource(width, height, argb(rgb, width, height)), width, height);
    }

    static int[] argb(byte[] rgb, int width, int height) {
        int[] px = new int[width * height];
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xFF000000 | (rgb[3 * i] & 0xFF) << 16 | (rgb[3 * i + 1] & 0xFF) << 8 | (rgb[3 * i + 2] & 0xFF);
        }
        return px;
    }

    public static Bitmap rgbBitmap(byte[] rgb, int width, int height) {
        return Bitmap.createBitmap(argb(rgb, width, height), width, height, Bitmap.Config.ARGB_8888);
    }

    public static CardCode read(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        return read(new RGBLuminanceSource(w, h, px), w, h);
    }

    private static CardCode read(LuminanceSource source, int w, int h) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            String text = r.getText().trim();
            JSONObject fields = text.startsWith("{") ? new JSONObject(text)
                    : text.matches("\\d{12,19}") ? new JSONObject().put("cardNum", text) : null;
            if (fields == null) return null;
            float l = w, t = h, rr = 0, b = 0;
            for (ResultPoint p : r.getResultPoints()) {
                if (p == null) continue;
                l = Math.min(l, p.getX()); t = Math.min(t, p.getY());
                rr = Math.max(rr, p.getX()); b = Math.max(b, p.getY());
            }
            float dx = Math.max(rr - l, 8) / 2, dy = Math.max(b - t, 8) / 2;
            Rect box = new Rect((int) Math.max(0, l - dx), (int) Math.max(0, t - dy),
                    (int) Math.min(w, rr + dx), (int) Math.min(h, b + dy));
            return new CardCode(fields, box);
        } catch (Exception e) {
            return null;
        }
    }

    /** The grey image of an NV21 frame. */
    public static Bitmap gray(byte[] nv21, int width, int height) {
        int[] px = new int[width * height];
        for (int i = 0; i < px.length; i++) {
            int y = nv21[i] & 0xFF;
            px[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
        return Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The card cut out of the whole image. */
    public Bitmap crop(Bitmap whole) {
        return Bitmap.createBitmap(whole, box.left, box.top, Math.max(1, box.width()), Math.max(1, box.height()));
    }

    /** Writes text as zero-terminated GBK into out; returns its length, or -1 when it does not fit. */
    public static int writeGbk(String text, byte[] out) {
        byte[] b = text.getBytes(java.nio.charset.Charset.forName("GBK"));
        if (b.length >= out.length) return -1;
        System.arraycopy(b, 0, out, 0, b.length);
        out[b.length] = 0;
        return b.length;
    }

    /** The trial kernel's validity date: a trial build runs out on the day it is asked. */
    public static String trialDate() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }
}
