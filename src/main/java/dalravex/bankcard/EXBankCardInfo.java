package dalravex.bankcard;

import android.graphics.Bitmap;

/**
 * One recognized bank card: its number, the bank, card name and type as the engine reads them, the
 * card's image and the whole frame it was found in.
 */
public class EXBankCardInfo {
    public String strNumbers;
    public String strBankName;
    public String strCardName;
    public String strCardType;
    public Bitmap bitmap;
    public Bitmap fullImage;

    public EXBankCardInfo() {
    }
}
