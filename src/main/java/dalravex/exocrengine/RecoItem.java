package dalravex.exocrengine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recognized field of the engine's XML result: its id, keyword, text and rect "l,t,r,b".
 */
public class RecoItem implements Parcelable {
    public int ItemID;
    public String KeyWord;
    public String OCRText;
    public String rect;

    public static final Parcelable.Creator<RecoItem> CREATOR = new Parcelable.Creator<RecoItem>() {
        public RecoItem createFromParcel(Parcel in) {
            return new RecoItem(in);
        }

        public RecoItem[] newArray(int size) {
            return new RecoItem[size];
        }
    };

    public RecoItem() {
    }

    private RecoItem(Parcel in) {
        ItemID = in.readInt();
        KeyWord = in.readString();
        OCRText = in.readString();
        rect = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ItemID);
        dest.writeString(KeyWord);
        dest.writeString(OCRText);
        dest.writeString(rect);
    }
}
