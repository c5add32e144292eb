package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

/**
 * Result of an ID-card recognition: type 1 is the front (holder's data), 2 the back (issuing office
 * and validity, "yyyymmdd-yyyymmdd"). Birth is 8 digits.
 */
public final class EXIDCardResult implements Parcelable {
    public int type;
    public String cardnum;
    public String name;
    public String sex;
    public String address;
    public String nation;
    public String birth;
    public String office;
    public String validdate;
    public Bitmap stdCardIm;
    public Bitmap kernelImg;
    public String imgtype;

    public EXIDCardResult() {
        imgtype = "preview";
    }

    public static final Parcelable.Creator<EXIDCardResult> CREATOR = new Parcelable.Creator<EXIDCardResult>() {
        public EXIDCardResult createFromParcel(Parcel in) {
            return new EXIDCardResult(in);
        }

        public EXIDCardResult[] newArray(int size) {
            return new EXIDCardResult[size];
        }
    };

    private EXIDCardResult(Parcel in) {
        type = in.readInt();
        cardnum = in.readString();
        name = in.readString();
        sex = in.readString();
        address = in.readString();
        nation = in.readString();
        birth = in.readString();
        office = in.readString();
        validdate = in.readString();
        imgtype = in.readString();
    }

    public void setImgtype(String imgtype) {
        this.imgtype = imgtype;
    }

    public void setBitmap(Bitmap stdCardIm, Bitmap kernelImg) {
        this.stdCardIm = stdCardIm;
        this.kernelImg = kernelImg;
    }

    /** Parses the engine's GBK XML text. */
    public static EXIDCardResult decode(String xml) {
        CardInfo cardinfo = new CardInfo();
        cardinfo.parseRecoResult(xml, null, null);
        return decode(cardinfo);
    }

    public static EXIDCardResult decode(CardInfo cardinfo) {
        EXIDCardResult r = new EXIDCardResult();
        r.type = cardinfo.pageType;
        r.stdCardIm = cardinfo.cardImg;
        r.kernelImg = cardinfo.kernelImg;
        Iterator<RecoItem> it = cardinfo.itemArray.iterator();
        while (it.hasNext()) {
            RecoItem item = it.next();
            if (item.KeyWord.equals("公民身份号码")) r.cardnum = item.OCRText;
            else if (item.KeyWord.equals("姓名")) r.name = item.OCRText;
            else if (item.KeyWord.equals("性别")) r.sex = item.OCRText;
            else if (item.KeyWord.equals("民族")) r.nation = item.OCRText;
            else if (item.KeyWord.equals("出生")) r.birth = item.OCRText;
            else if (item.KeyWord.equals("住址")) r.address = item.OCRText;
            else if (item.KeyWord.equals("签发机关")) r.office = item.OCRText;
            else if (item.KeyWord.equals("有效期限")) r.validdate = item.OCRText;
        }
        return r;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(cardnum);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(address);
        dest.writeString(nation);
        dest.writeString(birth);
        dest.writeString(office);
        dest.writeString(validdate);
        dest.writeString(imgtype);
    }

    @Override
    public String toString() {
        return type == 1 ? name + "\n" + sex + "\n" + nation + "\n" + birth + "\n" + address + "\n" + cardnum
                : office + "\n" + validdate;
    }
}
