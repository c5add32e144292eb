/*
 * Flattened bank card result built in one of two ways: decode(CardInfo) copies the quality flags
 * and images from a parsed CardInfo and picks named fields out of its items map, while
 * decode(String, JSONObject) builds a result from a card number and a lookup JSON. Both return a
 * new object rather than filling the receiver. The Parcelable methods carry the strings, the three
 * bitmaps, the eight flags and rtCardNum, but not cardType_2.
 */
package dalravex.dom;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import dalravex.domEngine.EngineManager;
import dalravex.domUtils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 储存银行卡的识别结果
 */
public final class EXBankCardResult implements Parcelable {
    public EngineManager.cardType cardType_2;
    public String bankName;
    public String bankCardType;
    public String cardName;
    public String cardNum;
    /**
     * Left, top, right, bottom of the card number within cardImg, parsed from the cardNum item's
     * quad.
     */
    public Rect rtCardNum;
    /**
     * Crop of cardImg at rtCardNum; stays null when there is no cardNum item.
     */
    public Bitmap cardNumImg;
    public String validDate;
    public Bitmap cardImg;
    public Bitmap originalImg;
    public boolean isMarginComplete;
    public boolean isFar;
    public boolean isFromStream;
    public boolean isDeformed;
    public boolean isOutside;
    public boolean isBlurred;
    public boolean isReflective;
    public boolean isCover;

    public EXBankCardResult() {
    }

    /**
     * Must read in the same order writeToParcel writes: five strings, three bitmaps, eight flag
     * bytes, then rtCardNum last.
     */
    protected EXBankCardResult(Parcel in) {
        this.bankName = in.readString();
        this.cardName = in.readString();
        this.bankCardType = in.readString();
        this.cardNum = in.readString();
        this.validDate = in.readString();
        this.cardNumImg = in.readParcelable(Bitmap.class.getClassLoader());
        this.cardImg = in.readParcelable(Bitmap.class.getClassLoader());
        this.originalImg = in.readParcelable(Bitmap.class.getClassLoader());
        this.isFromStream = in.readByte() != 0;
        this.isMarginComplete = in.readByte() != 0;
        this.isFar = in.readByte() != 0;
        this.isBlurred = in.readByte() != 0;
        this.isReflective = in.readByte() != 0;
        this.isOutside = in.readByte() != 0;
        this.isDeformed = in.readByte() != 0;
        this.isCover = in.readByte() !=0;
        this.rtCardNum = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Creator<EXBankCardResult> CREATOR = new Creator<EXBankCardResult>() {
        @Override
        public EXBankCardResult createFromParcel(Parcel in) {
            return new EXBankCardResult(in);
        }

        @Override
        public EXBankCardResult[] newArray(int size) {
            return new EXBankCardResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in step with the Parcel constructor; cardType_2 is not written, so a result read
        // back from a parcel has it null.
        dest.writeString(this.bankName);
        dest.writeString(this.cardName);
        dest.writeString(this.bankCardType);
        dest.writeString(this.cardNum);
        dest.writeString(this.validDate);
        dest.writeParcelable(this.cardNumImg, flags);
        dest.writeParcelable(this.cardImg, flags);
        dest.writeParcelable(this.originalImg, flags);
        dest.writeByte((byte) (this.isFromStream ? 1 : 0));
        dest.writeByte((byte) (this.isMarginComplete ? 1 : 0));
        dest.writeByte((byte) (this.isFar ? 1 : 0));
        dest.writeByte((byte) (this.isBlurred ? 1 : 0));
        dest.writeByte((byte) (this.isReflective ? 1 : 0));
        dest.writeByte((byte) (this.isOutside ? 1 : 0));
        dest.writeByte((byte) (this.isDeformed ? 1 : 0));
        dest.writeByte((byte) (this.isCover ? 1 : 0));
        dest.writeParcelable(this.rtCardNum,flags);
    }

    public static EXBankCardResult decode(CardInfo cardInfo) {
        // Fields come only from items with the keys cardNum, bankName, cardName, bankCardType and
        // validDate; any key not present leaves its field null.
        EXBankCardResult result = new EXBankCardResult();
        result.originalImg = cardInfo.originalImg;
        result.cardImg = cardInfo.cardImg;
        result.cardType_2 = cardInfo.cardType_2;
        result.isFromStream = cardInfo.isFromStream;
        result.isMarginComplete = cardInfo.isMarginComplete;
        result.isFar = cardInfo.isFar;
        result.isBlurred = cardInfo.isBlurred;
        result.isOutside = cardInfo.isOutside;
        result.isDeformed = cardInfo.isDeformed;
        result.isReflective = cardInfo.isReflective;
        result.isCover = cardInfo.isCover;

        for (String key : cardInfo.items.keySet()) {
            RecoItem item = cardInfo.items.get(key);
            if (key.equals("cardNum")) {
                result.cardNum = item.item_words;
                // The quad is the "L,T,R,B" string from CardInfo.getBox; for example
                // "40,200,560,250" gives a rectangle 520 wide and 50 high.
                result.rtCardNum = new Rect(
                        Integer.parseInt(item.item_quad.split(",")[0]),
                        Integer.parseInt(item.item_quad.split(",")[1]),
                        Integer.parseInt(item.item_quad.split(",")[2]),
                        Integer.parseInt(item.item_quad.split(",")[3])
                        );
                // Needs cardImg non-null and rtCardNum inside it; otherwise createBitmap throws,
                // and nothing in this method catches it.
                result.cardNumImg = Bitmap.createBitmap(result.cardImg,result.rtCardNum.left,result.rtCardNum.top,result.rtCardNum.width(),result.rtCardNum.height());
            }
            if (key.equals("bankName")) {
                result.bankName = item.item_words;
            }
            if (key.equals("cardName")) {
                result.cardName = item.item_words;
            }
            if (key.equals("bankCardType")) {
                result.bankCardType = item.item_words;
            }
            if (key.equals("validDate")) {
                result.validDate = item.item_words;
            }
        }
        return result;
    }

    public EXBankCardResult decode(String number, JSONObject jsonObject) {
        // Ignores this and returns a new result typed as a bank card. All three keys are required:
        // getString throws on any missing one, and the method then logs and returns null instead
        // of a partial result.
        EXBankCardResult result = new EXBankCardResult();
        result.cardNum = number;
        result.cardType_2 = EngineManager.cardType.DALRAVEXCardTypeBANKCARD;
        try {
            result.bankName = jsonObject.getString("bank_name");
            result.cardName = jsonObject.getString("card_name");
            result.bankCardType = jsonObject.getString("card_type");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("search success but json failed!");
            return null;
        }
        return result;
    }
}
