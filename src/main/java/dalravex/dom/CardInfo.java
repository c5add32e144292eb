/*
 * Holds one card recognition result and builds it from the engine's JSON output. parseRecoResult
 * stores the supplied bitmaps, reads the validation bit mask into quality flags, maps the numeric
 * type to a card type, and fills items from struct_result, using getBox to flatten each box into
 * an "L,T,R,B" string. For nine ID-style types it then crops the face from cardImg. setFromStream
 * should be called before parseRecoResult, because isFromStream decides whether val_results are
 * read into errorItems. The Parcelable half carries only pageType, the images, the face rectangle
 * and the eight flags.
 */
package dalravex.dom;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import dalravex.domEngine.EngineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardInfo implements Parcelable {
    /**
     * 2 when struct_result type is 1 (face page), otherwise 1; set in parseRecoResult together
     * with idCardPage.
     */
    public int pageType;
    public EngineManager.cardType cardType_2;
    public Bitmap cardImg;
    public EXIDCardPage idCardPage;
    public Bitmap faceImg;
    /**
     * Set from the item whose name is "人像" by parsing its L,T,R,B string; stays null when there is
     * no such item, which skips the face crop.
     */
    private Rect faceRect;
    /**
     * Keyed by each item's "key" field; a repeated key overwrites the earlier item, and the map is
     * never cleared, so parsing twice into one instance merges both results.
     */
    public Map<String, RecoItem> items = new HashMap<>();
    public Bitmap originalImg;
    /**
     * Null until parseRecoResult runs with isFromStream false; then it has one entry per
     * val_results element, or is an empty array when that array is absent.
     */
    public ErrorItem[] errorItems;
    public boolean isMarginComplete;
    public boolean isFar;
    public boolean isFromStream;
    public boolean isDeformed;
    public boolean isOutside;
    public boolean isBlurred;
    public boolean isReflective;
    public boolean isCover;

    public CardInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later field. cardType_2, idCardPage, items and errorItems are not in
     * the parcel and come back at their defaults.
     */
    protected CardInfo(Parcel in) {
        this.pageType = in.readInt();
        this.cardImg = in.readParcelable(Bitmap.class.getClassLoader());
        this.faceImg = in.readParcelable(Bitmap.class.getClassLoader());
        this.faceRect = in.readParcelable(Rect.class.getClassLoader());
        this.originalImg = in.readParcelable(Bitmap.class.getClassLoader());
        this.isMarginComplete = in.readByte() != 0;
        this.isFromStream = in.readByte() != 0;
        this.isFar = in.readByte() != 0;
        this.isBlurred = in.readByte() != 0;
        this.isReflective = in.readByte() != 0;
        this.isOutside = in.readByte() != 0;
        this.isDeformed = in.readByte() != 0;
        this.isCover = in.readByte() != 0;
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; each boolean goes as one byte, 1
        // for true and 0 for false.
        dest.writeInt(this.pageType);
        dest.writeParcelable(this.cardImg, flags);
        dest.writeParcelable(this.faceImg, flags);
        dest.writeParcelable(this.faceRect, flags);
        dest.writeParcelable(this.originalImg, flags);
        dest.writeByte((byte) (this.isMarginComplete ? 1 : 0));
        dest.writeByte((byte) (this.isFromStream ? 1 : 0));
        dest.writeByte((byte) (this.isFar ? 1 : 0));
        dest.writeByte((byte) (this.isBlurred ? 1 : 0));
        dest.writeByte((byte) (this.isReflective ? 1 : 0));
        dest.writeByte((byte) (this.isOutside ? 1 : 0));
        dest.writeByte((byte) (this.isDeformed ? 1 : 0));
        dest.writeByte((byte) (this.isCover ? 1 : 0));
    }

    /**
     * Only takes effect for parsing if called before parseRecoResult, which reads isFromStream to
     * decide whether to build errorItems.
     */
    public void setFromStream(boolean isStream) {
        this.isFromStream = isStream;
    }

    /**
     * 解析设置识别结果
     * @param jsonObj 识别结果
     * @param origImg 图片
     * @return 是否解析成功
     */
    public boolean parseRecoResult(JSONObject jsonObj, Bitmap origImg, Bitmap originalImg) {
        // The images are stored before any parsing, so they stay set even when this method returns
        // false. It returns false when struct_result is missing, on any JSONException, and on an
        // ID card or GAT_RES_PERMIT consistency failure; when success is false it returns true
        // with no items.
        this.cardImg = origImg;
        this.originalImg = originalImg;
        try {
            // optJSONObject yields null when the key is absent; that null is checked only after
            // the flags are set, so flags and cardType_2 are filled even for a failed result.
            JSONObject resultJson = jsonObj.optJSONObject("struct_result");
            if(!isFromStream) {
                JSONArray errorArray = jsonObj.optJSONArray("val_results");
                // A missing val_results gives an empty errorItems array rather than leaving it
                // null.
                if (errorArray == null) errorArray = new JSONArray();
                errorItems = new ErrorItem[errorArray.length()];
                for (int i = 0; i < errorArray.length(); ++i) {
                    JSONObject oneObject = errorArray.getJSONObject(i);
                    errorItems[i] = new ErrorItem();
                    errorItems[i].class_id = oneObject.getInt("class_id");
                    // Each box element is an [x, y] pair that getBoxPoint turns into one PointF.
                    errorItems[i].item_quad = getBoxPoint(oneObject.getJSONArray("box"));
                }
            }

            // optInt returns 0 when validation is missing, so every flag below then ends up false.
            int validation = jsonObj.optInt("validation");
            // Codes 1 to 11 match the EXCARD_TYPE_ constants of DeepEngineNative; any other code
            // leaves cardType_2 unchanged, which is null on a fresh instance.
            switch (jsonObj.optInt("type")){
                case 1:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypeBANKCARD;
                    break;
                case 2:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypeIDCARD;
                    break;
                case 3:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypeGAT_RES_PERMIT;
                    break;
                case 4:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypeBUSINESS_LICENSE;
                    break;
                case 5:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypeHK_IDCARD;
                    break;
                case 6:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypeMO_IDCARD;
                    break;
                case 7:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypeGATJMLWNDTXZ;
                    break;
                case 8:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypeIDCARD_FOREIGN;
                    break;
                case 9:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypeTMP_IDCARD;
                    break;
                case 10:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypePASSPORT;
                    break;
                case 11:
                    cardType_2 = EngineManager.cardType.DALRAVEXCardTypeDLJMLWGATTXZ;
                    break;
                default:
                    break;
            }
            // Each flag is one bit of validation; for example 0x211 (bits 0, 4 and 9) sets isFar,
            // isBlurred and isMarginComplete and leaves the others false.
            isFar = (((validation >> 0) & 1) == 1);//bit 0
            isOutside = (((validation >> 1) & 1) == 1);//bit 1
            // Either bit 2 or bit 8 marks the card as deformed, so a validation of 256 alone sets
            // isDeformed.
            isDeformed = (((validation >> 2) & 1) == 1) || (((validation >> 8) & 1) == 1);      //bit 2 & bit 8
            isReflective = (((validation >> 3) & 1) == 1);//bit 3
            isBlurred = (((validation >> 4) & 1) == 1);//bit 4
            isCover = (((validation >> 5) & 1) == 1);//bit 5
            isMarginComplete = (((validation >> 9) & 1) == 1);//bit 9

            if (resultJson == null) {
                return false;
            }
            // getBoolean throws JSONException when success is absent, which lands in the catch and
            // returns false.
            if (resultJson.getBoolean("success")) {
                /* 证件第几页 */
                pageType = resultJson.getInt("type") == 1 ? 2 : 1;
                // Same test as pageType: type 1 gives pageType 2 with EXIDCARDFACE, any other
                // value gives pageType 1 with EXIDCARDBACK, so pageType 1 means the back page.
                idCardPage = resultJson.getInt("type") == 1 ? EXIDCardPage.EXIDCARDFACE : EXIDCardPage.EXIDCARDBACK;
                // This local array shadows the items field; inside the loop items.length() is the
                // JSON item count, while this.items is the map.
                JSONArray items = resultJson.getJSONArray("items");
                //逐个识别区域存入hashMap
                for (int i = 0; i < items.length(); i++) {
                    JSONObject oneItem = items.getJSONObject(i);
                    RecoItem it = new RecoItem();
                    it.item_id = oneItem.getInt("id");
                    it.chinese_key = oneItem.getString("name");
                    it.item_words = oneItem.getString("value");
                    // getBox produces an "L,T,R,B" string, which the face rectangle here and
                    // EXBankCardResult.decode split back into four integers.
                    it.item_quad = getBox(oneItem.getJSONArray("box"));
                    this.items.put(oneItem.getString("key"), it);
                    if (it.chinese_key.equals("人像")) faceRect = new Rect(
                            Integer.parseInt(it.item_quad.split(",")[0]),
                            Integer.parseInt(it.item_quad.split(",")[1]),
                            Integer.parseInt(it.item_quad.split(",")[2]),
                            Integer.parseInt(it.item_quad.split(",")[3])
                    );

                    //check for idcard and gat_res_permit
                    if (cardType_2 == EngineManager.cardType.DALRAVEXCardTypeIDCARD || cardType_2 == EngineManager.cardType.DALRAVEXCardTypeGAT_RES_PERMIT) {
                        // For these two types the card number must agree with the type as judged
                        // by isCorrectType; a mismatch returns false and leaves the items parsed
                        // so far in the map.
                        if (oneItem.getString("key").equals("cardNum")) {
                            if (!isCorrectType(oneItem.getString("value"), cardType_2)) {
                                return false;
                            }
                        }
                        // On pageType 1 the struct must list exactly 2 items for an ID card and 4
                        // for GAT_RES_PERMIT; the check repeats every iteration but depends only
                        // on the total count.
                        if(pageType == 1) {
                            if (cardType_2 == EngineManager.cardType.DALRAVEXCardTypeIDCARD) {
                                if (items.length() != 2) {
                                    return false;
                                }
                            } else {
                                if (items.length() != 4) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Reached whatever success was; the face is cropped only for the nine listed types, not
        // for bank cards or business licences, and only when a face item and cardImg exist.
        if (cardImg != null && faceRect != null
                && (cardType_2 == EngineManager.cardType.DALRAVEXCardTypeIDCARD || cardType_2 == EngineManager.cardType.DALRAVEXCardTypeGAT_RES_PERMIT ||
                cardType_2 == EngineManager.cardType.DALRAVEXCardTypeHK_IDCARD || cardType_2 == EngineManager.cardType.DALRAVEXCardTypeMO_IDCARD ||
                cardType_2 == EngineManager.cardType.DALRAVEXCardTypeGATJMLWNDTXZ || cardType_2 == EngineManager.cardType.DALRAVEXCardTypeIDCARD_FOREIGN ||
                cardType_2 == EngineManager.cardType.DALRAVEXCardTypeTMP_IDCARD || cardType_2 == EngineManager.cardType.DALRAVEXCardTypePASSPORT ||
                cardType_2 == EngineManager.cardType.DALRAVEXCardTypeDLJMLWGATTXZ)) {
            try {
                // faceRect holds left, top, right, bottom, so width and height come from its
                // edges; a rectangle reaching outside cardImg makes createBitmap throw, and
                // faceImg is then null while the method still returns true.
                faceImg = Bitmap.createBitmap(cardImg, faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
            } catch (Exception e) {
                faceImg = null;
            }
        }
        return true;
    }

    /**
     * 解析错误框信息
     *
     * @param js 错误框json数组
     * @return 错误框的点集合
     * @throws JSONException json异常
     */
    private List<PointF> getBoxPoint(JSONArray js) throws JSONException {
        // Expects each element of js to be an [x, y] integer array; for example [[3,4],[9,4]]
        // gives PointF(3,4) and PointF(9,4).
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < js.length(); i++) {
            points.add(new PointF(js.getJSONArray(i).getInt(0), js.getJSONArray(i).getInt(1)));
        }
        return points;
    }

    /**
     * 解析矩形区域
     *
     * @param rectJs 包含了矩形区域的json数组
     * @return 类似 L,T,R,B
     */
    private String getBox(JSONArray rectJs) throws JSONException {
        StringBuilder list = new StringBuilder();
        // Takes every second corner starting at index 0 and joins all their coordinates with
        // commas. For the box [[10,20],[110,20],[110,60],[10,60]] it reads corners 0 and 2 and
        // returns "10,20,110,60", that is left, top, right, bottom.
        for (int i = 0; i < rectJs.length(); i += 2) {
            for (int j = 0; j < ((JSONArray) rectJs.get(i)).length(); j++) {
                // An empty builder means this is the first value, which is written without a
                // leading comma.
                if(list.toString().equals("")) list = new StringBuilder(((JSONArray) rectJs.get(i)).get(j) + "");
                else {
                    list.append(",");
                    list.append(((JSONArray) rectJs.get(i)).get(j));
                }
            }
        }
        return String.valueOf(list);
    }

    private boolean isCorrectType(String idnumber, EngineManager.cardType type) {
        // The first two digits decide the type: 81, 82 or 83 is accepted only for GAT_RES_PERMIT
        // and any other prefix only for IDCARD, so a number starting "81" checked as IDCARD gives
        // false.
        String front = idnumber.substring(0, 2);
        if (front.equals("81") || front.equals("82") || front.equals("83")) {
            if (EngineManager.cardType.DALRAVEXCardTypeGAT_RES_PERMIT == type) {
                return true;
            } else {
                return false;
            }
        } else {
            if (EngineManager.cardType.DALRAVEXCardTypeIDCARD == type) {
                return true;
            } else {
                return false;
            }
        }
    }
}
