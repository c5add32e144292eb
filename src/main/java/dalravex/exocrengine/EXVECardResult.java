package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * Result of a vehicle-licence recognition.
 */
public final class EXVECardResult implements Parcelable {
    public String szPlateNo;
    public String szVehicleType;
    public String szOwner;
    public String szAddress;
    public String szModel;
    public String szUseCharacter;
    public String szEngineNo;
    public String szVIN;
    public String szRegisterDate;
    public String szIssueDate;
    public Bitmap stdCardIm;
    public Bitmap kernelImg;
    public Bitmap previewImg;
    public String imgtype;

    public EXVECardResult() {
        imgtype = "preview";
    }

    public static final Parcelable.Creator<EXVECardResult> CREATOR = new Parcelable.Creator<EXVECardResult>() {
        public EXVECardResult createFromParcel(Parcel in) {
            return new EXVECardResult(in);
        }

        public EXVECardResult[] newArray(int size) {
            return new EXVECardResult[size];
        }
    };

    private EXVECardResult(Parcel in) {
        String[] f = new String[11];
        for (int i = 0; i < f.length; i++) f[i] = in.readString();
        szPlateNo = f[0]; szVehicleType = f[1]; szOwner = f[2]; szAddress = f[3]; szModel = f[4];
        szUseCharacter = f[5]; szEngineNo = f[6]; szVIN = f[7]; szRegisterDate = f[8]; szIssueDate = f[9];
        imgtype = f[10];
    }

    public void setImgtype(String imgtype) {
        this.imgtype = imgtype;
    }

    public void SetViewType(String imgtype) {
        this.imgtype = imgtype;
    }

    public void setBitmap(Bitmap stdCardIm, Bitmap kernelImg) {
        this.stdCardIm = stdCardIm;
        this.kernelImg = kernelImg;
    }

    /** Parses the engine's GBK XML text. */
    public static EXVECardResult decode(String xml) {
        CardInfo cardinfo = new CardInfo();
        cardinfo.parseRecoResult(xml, null, null);
        return decode(cardinfo);
    }

    /** The engine's result buffer: len bytes of GBK XML text. */
    public static EXVECardResult decode(byte[] data, int len) {
        try {
            return decode(new String(data, 0, len, "GBK"));
        } catch (UnsupportedEncodingException e) {
            return new EXVECardResult();
        }
    }

    public static EXVECardResult decode(CardInfo cardinfo) {
        EXVECardResult r = new EXVECardResult();
        r.stdCardIm = cardinfo.cardImg;
        r.kernelImg = cardinfo.kernelImg;
        Iterator<RecoItem> it = cardinfo.itemArray.iterator();
        while (it.hasNext()) {
            RecoItem item = it.next();
            String w = item.KeyWord, t = item.OCRText;
            if (w.equals("号牌号码")) r.szPlateNo = t;
            else if (w.equals("车辆类型")) r.szVehicleType = t;
            else if (w.equals("所有人")) r.szOwner = t;
            else if (w.equals("住址")) r.szAddress = t;
            else if (w.equals("品牌型号")) r.szModel = t;
            else if (w.equals("使用性质")) r.szUseCharacter = t;
            else if (w.equals("发动机号码")) r.szEngineNo = t;
            else if (w.equals("车辆识别代号")) r.szVIN = t;
            else if (w.equals("注册日期")) r.szRegisterDate = t;
            else if (w.equals("发证日期")) r.szIssueDate = t;
        }
        return r;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] f = {szPlateNo, szVehicleType, szOwner, szAddress, szModel, szUseCharacter, szEngineNo, szVIN,
                szRegisterDate, szIssueDate, imgtype};
        for (String s : f) dest.writeString(s);
    }

    @Override
    public String toString() {
        return szPlateNo + "\n" + szVehicleType + "\n" + szOwner + "\n" + szAddress + "\n" + szModel + "\n"
                + szUseCharacter + "\n" + szEngineNo + "\n" + szVIN + "\n" + szRegisterDate + "\n" + szIssueDate;
    }
}
