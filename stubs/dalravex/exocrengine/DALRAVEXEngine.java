// Stand-in for the old recognition engine's native wrapper (the vendor's JNI library can't be had
// here). It reads the card from a QR code or barcode in the image (see CardCode) and answers in the
// engine's form: zero-terminated GBK XML <CARD cardtypeid pagetype><CONTENT><OCRItem .../></CONTENT></CARD>
// that exocrengine.CardInfo parses. Its kernel is a trial build.
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DALRAVEXEngine {
    public static final int EXCARD_TYPE_IDCARD = 1;
    public static final int EXCARD_TYPE_VECARD = 2;
    public static final int EXCARD_TYPE_DRCARD = 3;
    public static final int EXCARD_TYPE_IDCARD_TMP = 4;
    public static final int EXCARD_TYPE_GAJMLWNDTXZ00 = 5;
    public static final int EXCARD_TYPE_GAJMLWNDTXZ13 = 6;
    public static final int EXCARD_TYPE_TWJMLWNDTXZ15 = 7;
    public static final int EXCARD_TYPE_PASSPORT = 8;
    public static final int EXCARD_TYPE_VECARD_2RDPAGE = 9;
    public static final int EXCARD_TYPE_QYYYZZ3IN1 = 10;
    public static final int EXCARD_TYPE_HKIDCARD = 11;
    public static final int EXCARD_TYPE_BEIJINGTONG = 12;
    public static final int EXCARD_TYPE_IDCARD_FOREIGN = 13;
    public static final int EXCARD_TYPE_IDCARD_GANYAOTAI = 14;
    public static final int EXCARD_TYPE_IDCARD_AOMEN = 15;

    /** Field names in the card's code and the engine's keywords for them; other names pass as they are. */
    private static final Map<String, String> KEYWORDS = new HashMap<>();

    static {
        String[] k = {"name", "姓名", "gender", "性别", "nation", "民族", "birth", "出生", "address", "住址",
                "cardNum", "公民身份号码", "issuance", "签发机关", "validDate", "有效期限",
                "plateNo", "号牌号码", "vehicleType", "车辆类型", "owner", "所有人", "model", "品牌型号",
                "useCharacter", "使用性质", "engineNo", "发动机号码", "vin", "车辆识别代号",
                "registerDate", "注册日期", "issueDate", "发证日期"};
        for (int i = 0; i < k.length; i += 2) KEYWORDS.put(k[i], k[i + 1]);
    }

    public byte[] bResultBuf = new byte[8000];
    public long timestart;
    public long timeend;
    private static int extractMode;
    private static int margin;

    public static int nativeInit(String dictPath) {
        return 0;
    }

    public static void nativeDone() {
    }

    /** GBK "version;trialyyyy-MM-dd;" into out; its length. */
    public static int nativeGetKernelVersion(byte[] out) {
        return CardCode.writeGbk("5.1.0;trial" + CardCode.trialDate() + ";", out);
    }

    public static int nativeSetExtractImageMode2(int mode, int mMargin) {
        extractMode = mode;
        margin = mMargin;
        return 0;
    }

    /** The ID-card fields as XML; the page is the front (1) when the code holds the holder's data. */
    private static Bitmap idCard(CardCode code, Bitmap whole, byte[] out, int[] info) {
        if (code == null || (code.get("cardNum").isEmpty() && code.get("validDate").isEmpty())) return null;
        int page = code.get("cardNum").isEmpty() ? 2 : 1;
        return answer(code, whole, EXCARD_TYPE_IDCARD, page, out, info);
    }

    public static Bitmap nativeRecoIDCardV3StillImage(Bitmap src, int rot, int type, byte[] out, int outLen, int[] info) {
        return idCard(CardCode.read(src), src, out, info);
    }

    public static Bitmap nativeRecoIDCardV3NV21(byte[] nv21, int width, int height, int rot, byte[] out, int outLen, int[] info) {
        CardCode code = CardCode.read(nv21, width, height);
        return code == null ? null : idCard(code, CardCode.gray(nv21, width, height), out, info);
    }

    public static Bitmap nativeRecoVECardV3NV21(byte[] nv21, int width, int height, int rot, byte[] out, int outLen, int[] info) {
        CardCode code = CardCode.read(nv21, width, height);
        return code == null ? null : answer(code, CardCode.gray(nv21, width, height), EXCARD_TYPE_VECARD, 1, out, info);
    }

    public static Bitmap nativeRecoVECardV3StillImage(Bitmap src, int rot, int type, byte[] out, int outLen, int[] info) {
        return answer(CardCode.read(src), src, EXCARD_TYPE_VECARD, 1, out, info);
    }

    /** Length of the result in out, 0 when no card is read. */
    public static int nativeRecoVECardBitmap(Bitmap src, byte[] out, int outLen) {
        int[] info = new int[16];
        return answer(CardCode.read(src), src, EXCARD_TYPE_VECARD, 1, out, info) == null ? 0 : info[0];
    }

    public static int nativeDetectCardQuadStill(Bitmap src, double[] quad, int flag) {
        return quad(CardCode.read(src), quad);
    }

    public static Bitmap nativeRecoCardQuadStill(Bitmap src, double[] quad, byte[] out, int outLen, int flag, int type, int[] info) {
        return answer(CardCode.read(src), src, type, 1, out, info);
    }

    public static int nativeNV21toRGB888(byte[] nv21, int width, int height, byte[] rgb) {
        int frame = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = nv21[j * width + i] & 0xFF;
                int uv = frame + (j >> 1) * width + (i & ~1);
                int v = (nv21[uv] & 0xFF) - 128, u = (nv21[uv + 1] & 0xFF) - 128;
                int p = 3 * (j * width + i);
                rgb[p] = clamp(y + 1.402f * v);
                rgb[p + 1] = clamp(y - 0.344f * u - 0.714f * v);
                rgb[p + 2] = clamp(y + 1.772f * u);
            }
        }
        return 0;
    }

    private static byte clamp(float c) {
        return (byte) Math.max(0, Math.min(255, Math.round(c)));
    }

    public static int nativeDetectCardQuad(byte[] rgb, int width, int height, double[] quad, int flag) {
        return quad(CardCode.readRgb(rgb, width, height), quad);
    }

    public static Bitmap nativeRecoCardQuad(byte[] rgb, int width, int height, double[] quad, byte[] out, int outLen, int flag, int type) {
        CardCode code = CardCode.readRgb(rgb, width, height);
        return code == null ? null : answer(code, CardCode.rgbBitmap(rgb, width, height), type, 1, out, new int[16]);
    }

    /** Mean luminance step between neighbours in the region: a sharp card gives a high score. */
    public static float nativeGetFocusScore(byte[] nv21, int width, int height, int l, int t, int r, int b) {
        long sum = 0, n = 0;
        for (int y = t; y < b; y++) {
            for (int x = l + 1; x < r; x++) {
                sum += Math.abs((nv21[y * width + x] & 0xFF) - (nv21[y * width + x - 1] & 0xFF));
                n++;
            }
        }
        return n == 0 ? 0 : sum * 10f / n;
    }

    /** 1 (glare) when a tenth or more of the region is at or above the brightness th. */
    public static int nativeISImageReflective(byte[] nv21, int width, int height, int l, int t, int r, int b, int th) {
        long bright = 0, n = 0;
        for (int y = t; y < b; y++) {
            for (int x = l; x < r; x++, n++) {
                if ((nv21[y * width + x] & 0xFF) >= th) bright++;
            }
        }
        return n > 0 && bright * 10 >= n ? 1 : 0;
    }

    private static int quad(CardCode code, double[] quad) {
        if (code == null) {
            java.util.Arrays.fill(quad, 0);
            return 0;
        }
        Rect b = code.box;
        // corners in the engine's order: top-left, top-right, bottom-left, bottom-right
        double[] q = {b.left, b.top, b.right, b.top, b.left, b.bottom, b.right, b.bottom};
        System.arraycopy(q, 0, quad, 0, 8);
        return 1;
    }

    private static Bitmap answer(CardCode code, Bitmap whole, int type, int page, byte[] out, int[] info) {
        if (code == null) return null;
        StringBuilder xml = new StringBuilder("<CARD cardtypeid=\"" + type + "\" pagetype=\"" + page
                + "\" extractimagemode=\"" + extractMode + "\" boundaryooi=\"" + margin + "\"><CONTENT>");
        Rect b = code.box;
        int id = 1;
        for (Iterator<String> it = code.fields.keys(); it.hasNext(); id++) {
            String key = it.next();
            String word = KEYWORDS.containsKey(key) ? KEYWORDS.get(key) : key;
            xml.append("<OCRItem ItemID=\"").append(id).append("\" KeyWord=\"").append(escape(word))
                    .append("\" OCRText=\"").append(escape(code.get(key))).append("\" rect=\"")
                    .append(b.left).append(',').append(b.top).append(',').append(b.right).append(',').append(b.bottom).append("\"/>");
        }
        xml.append("</CONTENT></CARD>");
        int len = CardCode.writeGbk(xml.toString().replace("<CARD", "<?xml version=\"1.0\" encoding=\"GBK\"?><CARD"), out);
        if (len < 0) return null;
        info[0] = len;
        return code.crop(whole);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
