/*
 * Parcelable holder for one reported error, made of an integer class id and the list of points
 * that outline it, marshalled as an int followed by a typed PointF list.
 */
package dalravex.dom;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ErrorItem implements Parcelable{

    public int class_id;
    public List<PointF> item_quad;

    public ErrorItem() {

    }

    protected ErrorItem(Parcel in) {
        class_id = in.readInt();
        // Reads in the same order writeToParcel writes, and a null list written there comes back
        // null.
        item_quad = in.createTypedArrayList(PointF.CREATOR);
    }

    public static final Creator<ErrorItem> CREATOR = new Creator<ErrorItem>() {
        @Override
        public ErrorItem createFromParcel(Parcel in) {
            return new ErrorItem(in);
        }

        @Override
        public ErrorItem[] newArray(int size) {
            return new ErrorItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(class_id);
        dest.writeTypedList(item_quad);
    }
}
