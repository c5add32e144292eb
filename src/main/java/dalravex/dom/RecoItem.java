/*
 * Holds one recognized item: an id, a key, the recognized words and a quad string. It can be
 * passed between Android components as a Parcelable.
 */
package dalravex.dom;

import android.os.Parcel;
import android.os.Parcelable;

public class RecoItem implements Parcelable {
    public int item_id;
    public String chinese_key;
    public String item_words;
    public String item_quad;
    /**
     * Reads an int and then three strings, the exact order writeToParcel writes them. Changing one
     * side without the other misaligns the fields.
     */
    protected RecoItem(Parcel in) {
        item_id = in.readInt();
        chinese_key = in.readString();
        item_words = in.readString();
        item_quad = in.readString();
    }

    public static final Creator<RecoItem> CREATOR = new Creator<RecoItem>() {
        @Override
        public RecoItem createFromParcel(Parcel in) {
            return new RecoItem(in);
        }

        @Override
        public RecoItem[] newArray(int size) {
            return new RecoItem[size];
        }
    };

    /**
     * A package-private no-arg constructor that leaves every field at its default value.
     */
    RecoItem() {    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(item_id);
        dest.writeString(chinese_key);
        dest.writeString(item_words);
        dest.writeString(item_quad);
    }
}
