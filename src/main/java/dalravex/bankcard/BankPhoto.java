package dalravex.bankcard;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Recognizes a bank card in a still image (album photo). The result is never null: a null
 * strNumbers means the card was not recognized.
 */
class BankPhoto {

    BankPhoto(Context context) {
    }

    EXBankCardInfo photoRec(Bitmap bitmap) {
        EXBankCardInfo info = BankManager.getInstance().photoRecBank(bitmap);
        if (info == null) {
            return new EXBankCardInfo();
        }
        info.fullImage = bitmap;
        if (info.bitmap == null) {
            info.bitmap = bitmap;
        }
        return info;
    }
}
