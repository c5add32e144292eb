// Stand-in for the bank-card engine's native wrapper (the vendor's JNI library can't be had here).
// It reads the card from a QR code or barcode in the image (see CardCode), holds no licence: its
// signature check refuses, and its kernel version is a trial build, so the trial logo shows.
package dalravex.bankcard;

import android.content.Context;
import android.graphics.Bitmap;

import dalravex.exocrengine.CardCode;

import org.json.JSONObject;

import java.nio.charset.Charset;

public class EXBankCardReco {

    /** GB2312 "version;trialyyyy-MM-dd" into result; 0 when it fits. */
    public static int nativeGetVersion(byte[] result) {
        return CardCode.writeGbk("4.0.2;trial" + CardCode.trialDate() + ";", result) < 0 ? -1 : 0;
    }

    /** There is no licence for this application: always refused. */
    public static int nativeCheckSignature(Context context) {
        return -1;
    }

    /** The engine's bank table is not shipped with the stand-in: no bank is found for any number. */
    public static int nativeQueryBankInfo(byte[] number, int len, byte[] out, int outLen) {
        return -1;
    }

    /** Recognizes a still image; the fields go into out as GBK text, their length into result[0]. */
    public static Bitmap nativeRecoStillImage2(Bitmap bitmap, int a, int b, byte[] out, int outLen, int[] result, int[] rect) {
        CardCode code = CardCode.read(bitmap);
        return code == null ? null : answer(code, bitmap, out, result, rect);
    }

    /** Recognizes one NV21 preview frame, as nativeRecoStillImage2 does a still image. */
    public static Bitmap nativeRecoNV21(byte[] data, int width, int height, byte[] out, int outLen, int[] result, int[] rect) {
        CardCode code = CardCode.read(data, width, height);
        return code == null ? null : answer(code, CardCode.gray(data, width, height), out, result, rect);
    }

    private static Bitmap answer(CardCode code, Bitmap whole, byte[] out, int[] result, int[] rect) {
        if (code.get("cardNum").replaceAll("\\D", "").isEmpty()) return null;
        int len = CardCode.writeGbk(code.fields.toString(), out);
        if (len < 0) return null;
        result[0] = len;
        rect[0] = code.box.left; rect[1] = code.box.top; rect[2] = code.box.right; rect[3] = code.box.bottom;
        return code.crop(whole);
    }

    /** Decodes the recognition buffer written above; false when it holds no card number. */
    public static boolean DecodeResultV2(byte[] buf, int len, EXBankCardInfo info) {
        try {
            JSONObject f = new JSONObject(new String(buf, 0, len, Charset.forName("GBK")));
            info.strNumbers = f.optString("cardNum").replaceAll("\\D", "");
            info.strBankName = f.optString("bankName");
            info.strCardName = f.optString("cardName");
            info.strCardType = f.optString("bankCardType");
            return !info.strNumbers.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
