/*
 * Builds a Parcelable card recognition result by copying image, quality-flag and error data from a
 * CardInfo and turning its keyed text items into string fields plus Rect regions, then carries
 * that result across Parcel boundaries. decode is the way to fill one from recognition output,
 * while writeToParcel and the Parcel constructor must handle fields in the same sequence, so any
 * added field has to go at the same position in both. Bitmaps and Rects travel inside the parcel
 * itself, but idCardPage and cardType are not written and so are null after unparcelling.
 */
package dalravex.dom;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

import dalravex.domEngine.EngineManager;

public final class EXIDCardResult implements Parcelable {

    public String cardNum;
    public String name;
    public String gender;
    public String address;
    public String nation;
    public String birth;

    public String issuance;
    public String validDate;
    public int type;
    //可用于提示, 给出是什么问题
    public boolean isFar = false;
    public boolean isBlurred = false;
    public boolean isReflective = false;
    public boolean isOutside = false;
    public boolean isDeformed = false;
    public boolean isCover = false;
    public boolean isMarginComplete = false;
    //是否来自于视频
    public boolean isFromStream = false;
    /**
     * Set by decode only when the items map has at least one entry, and not included in the
     * parcel.
     */
    public EXIDCardPage idCardPage;

    public EngineManager.cardType cardType;

    /**
     * May be null, because the typed-array write and read both handle a null array.
     */
    public ErrorItem [] errorItems;

    public Bitmap faceImg = null;
    public Bitmap cardImg = null;
    public Bitmap originalImg = null;

    /**
     * Each region is built in decode from its item's comma-separated quad and stays null when that
     * key is absent. No region is ever set for birth.
     */
    public Rect rtIDNum;
    public Rect rtName;
    public Rect rtSex;
    public Rect rtNation;
    public Rect rtAddress;
    public Rect rtFace;
    public Rect rtOffice;
    public Rect rtValid;

    /**
     * Package-private, so code outside the package gets instances through decode or CREATOR.
     */
    EXIDCardResult(){

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. A Parcel carries no field names,
     * so one mismatch shifts every later read and corrupts or fails the rest.
     */
    protected EXIDCardResult(Parcel in) {
        type = in.readInt();
        cardNum = in.readString();
        name = in.readString();
        gender = in.readString();
        address = in.readString();
        nation = in.readString();
        birth = in.readString();

        issuance = in.readString();
        validDate = in.readString();

        // Each boolean was stored as one byte, 1 for true and 0 for false, so any nonzero byte
        // reads back as true.
        isFar = in.readByte() != 0;
        isBlurred = in.readByte() != 0;
        isReflective = in.readByte() != 0;
        isOutside = in.readByte() != 0;
        isDeformed = in.readByte() != 0;
        isCover = in.readByte() != 0;
        // errorItems sits between isCover and isMarginComplete here, just as it does in
        // writeToParcel.
        errorItems = in.createTypedArray(ErrorItem.CREATOR);
        isMarginComplete = in.readByte() != 0;
        isFromStream = in.readByte() != 0;
        // readParcelable returns null where a null was written, so absent images and regions stay
        // null.
        faceImg = in.readParcelable(Bitmap.class.getClassLoader());
        cardImg = in.readParcelable(Bitmap.class.getClassLoader());
        originalImg = in.readParcelable(Bitmap.class.getClassLoader());

        rtIDNum = in.readParcelable(Rect.class.getClassLoader());
        rtName = in.readParcelable(Rect.class.getClassLoader());
        rtSex = in.readParcelable(Rect.class.getClassLoader());
        rtNation = in.readParcelable(Rect.class.getClassLoader());
        rtAddress = in.readParcelable(Rect.class.getClassLoader());
        rtFace = in.readParcelable(Rect.class.getClassLoader());
        rtOffice = in.readParcelable(Rect.class.getClassLoader());
        rtValid = in.readParcelable(Rect.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is type, the eight strings, six quality flags, the error items, the two
        // remaining flags, three bitmaps and then eight rects.
        dest.writeInt(type);
        dest.writeString(cardNum);
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(address);
        dest.writeString(nation);
        dest.writeString(birth);

        dest.writeString(issuance);
        dest.writeString(validDate);

        dest.writeByte((byte) (isFar ? 1 : 0));
        dest.writeByte((byte) (isBlurred ? 1 : 0));
        dest.writeByte((byte) (isReflective ? 1 : 0));
        dest.writeByte((byte) (isOutside ? 1 : 0));
        dest.writeByte((byte) (isDeformed ? 1 : 0));
        dest.writeByte((byte) (isCover ? 1 : 0));
        dest.writeTypedArray(errorItems, flags);
        dest.writeByte((byte) (isMarginComplete ? 1 : 0));
        dest.writeByte((byte) (isFromStream ? 1 : 0));

        // writeParcelable records a null marker for a null bitmap or rect. Bitmaps write their
        // pixel data into the parcel, which can make it large.
        dest.writeParcelable(faceImg, flags);
        dest.writeParcelable(cardImg, flags);
        dest.writeParcelable(originalImg, flags);
        dest.writeParcelable(rtIDNum, flags);
        dest.writeParcelable(rtName, flags);
        dest.writeParcelable(rtSex, flags);
        dest.writeParcelable(rtNation, flags);
        dest.writeParcelable(rtAddress, flags);
        dest.writeParcelable(rtFace, flags);
        dest.writeParcelable(rtOffice, flags);
        dest.writeParcelable(rtValid, flags);
    }

    /**
     * Lets Parcel and Intent extras rebuild instances, and newArray returns an array of nulls of
     * the requested size.
     */
    public static final Creator<EXIDCardResult> CREATOR = new Creator<EXIDCardResult>() {
        @Override
        public EXIDCardResult createFromParcel(Parcel in) {
            return new EXIDCardResult(in);
        }

        @Override
        public EXIDCardResult[] newArray(int size) {
            return new EXIDCardResult[size];
        }
    };

    /**
     * Copies the images, quality flags and error items as references, then walks every key of
     * cardInfo.items and fills the matching text and region fields.
     */
    public static EXIDCardResult decode(CardInfo cardInfo)
    {
        EXIDCardResult cardResult = new EXIDCardResult();
        cardResult.faceImg = cardInfo.faceImg;
        cardResult.cardImg = cardInfo.cardImg;
        cardResult.originalImg = cardInfo.originalImg;
        cardResult.isFar = cardInfo.isFar;
        cardResult.isBlurred = cardInfo.isBlurred;
        cardResult.isOutside = cardInfo.isOutside;
        cardResult.isDeformed = cardInfo.isDeformed;
        cardResult.isReflective = cardInfo.isReflective;
        cardResult.isCover = cardInfo.isCover;
        cardResult.errorItems = cardInfo.errorItems;
        cardResult.isMarginComplete = cardInfo.isMarginComplete;
        cardResult.isFromStream = cardInfo.isFromStream;
        // Keys other than the nine checked below are ignored, and each key is compared against
        // every name on each pass.
        Set<String> keys = cardInfo.items.keySet();
        for (String key : keys) {
            RecoItem item = cardInfo.items.get(key);
            if (key.equals("name")) {
                cardResult.name = item.item_words;
                // The quad string is split on commas, and its first four integers become the
                // Rect's left, top, right and bottom. For example, "10,20,110,60" yields a Rect
                // from (10,20) to (110,60). Fewer than four parts throws
                // ArrayIndexOutOfBoundsException and a non-numeric part throws
                // NumberFormatException, and either one ends decode.
                String [] item_xywh = item.item_quad.split(",");
                cardResult.rtName = new Rect(Integer.parseInt(item_xywh[0]),
                        Integer.parseInt(item_xywh[1]),
                        Integer.parseInt(item_xywh[2]),
                        Integer.parseInt(item_xywh[3]));
            }
            if (key.equals("gender")) {
                cardResult.gender = item.item_words;
                String [] item_xywh = item.item_quad.split(",");
                cardResult.rtSex = new Rect(Integer.parseInt(item_xywh[0]),
                        Integer.parseInt(item_xywh[1]),
                        Integer.parseInt(item_xywh[2]),
                        Integer.parseInt(item_xywh[3]));
            }
            if (key.equals("nation")) {
                cardResult.nation = item.item_words;
                String [] item_xywh = item.item_quad.split(",");
                cardResult.rtNation = new Rect(Integer.parseInt(item_xywh[0]),
                        Integer.parseInt(item_xywh[1]),
                        Integer.parseInt(item_xywh[2]),
                        Integer.parseInt(item_xywh[3]));
            }
            if (key.equals("address")) {
                cardResult.address = item.item_words;
                String [] item_xywh = item.item_quad.split(",");
                cardResult.rtAddress = new Rect(Integer.parseInt(item_xywh[0]),
                        Integer.parseInt(item_xywh[1]),
                        Integer.parseInt(item_xywh[2]),
                        Integer.parseInt(item_xywh[3]));
            }
            if (key.equals("cardNum")) {
                cardResult.cardNum = item.item_words;
                String [] item_xywh = item.item_quad.split(",");
                cardResult.rtIDNum = new Rect(Integer.parseInt(item_xywh[0]),
                        Integer.parseInt(item_xywh[1]),
                        Integer.parseInt(item_xywh[2]),
                        Integer.parseInt(item_xywh[3]));
            }
            // Birth contributes text only, and its quad is never parsed.
            if (key.equals("birth")) {
                cardResult.birth = item.item_words;
            }
            // Face contributes only a region and no text.
            if(key.equals("face")){
                String [] item_xywh = item.item_quad.split(",");
                cardResult.rtFace = new Rect(Integer.parseInt(item_xywh[0]),
                        Integer.parseInt(item_xywh[1]),
                        Integer.parseInt(item_xywh[2]),
                        Integer.parseInt(item_xywh[3]));
            }
            // The issuance item's region is stored in rtOffice.
            if (key.equals("issuance")) {
                cardResult.issuance = item.item_words;
                String [] item_xywh = item.item_quad.split(",");
                cardResult.rtOffice = new Rect(Integer.parseInt(item_xywh[0]),
                        Integer.parseInt(item_xywh[1]),
                        Integer.parseInt(item_xywh[2]),
                        Integer.parseInt(item_xywh[3]));
            }
            if (key.equals("validDate")) {
                cardResult.validDate = item.item_words;
                String [] item_xywh = item.item_quad.split(",");
                cardResult.rtValid = new Rect(Integer.parseInt(item_xywh[0]),
                        Integer.parseInt(item_xywh[1]),
                        Integer.parseInt(item_xywh[2]),
                        Integer.parseInt(item_xywh[3]));
            }
            // These are assigned inside the loop, so they get the same values on every pass. When
            // items is empty, type stays 0 and idCardPage stays null.
            cardResult.type = cardInfo.pageType;
            cardResult.idCardPage = cardInfo.idCardPage;
        }
        return cardResult;
    }
}
