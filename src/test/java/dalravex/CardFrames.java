package dalravex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

/** A 640x480 NV21 camera frame showing a card whose fields are in a QR code (null: no code). */
public final class CardFrames {
    public static byte[] nv21(String qrText) throws Exception {
        int w = 640, h = 480;
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, 0, w * h, (byte) 200);
        Arrays.fill(f, w * h, f.length, (byte) 128);
        if (qrText != null) {
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < 300; y++)
                for (int x = 0; x < 300; x++)
                    if (m.get(x, y)) f[(y + 90) * w + x + 170] = 16;
        }
        return f;
    }
}
