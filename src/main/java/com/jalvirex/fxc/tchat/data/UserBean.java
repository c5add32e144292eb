package com.jalvirex.fxc.tchat.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of the video room (the seat); handed from the queue screen to the room screen as the
 * "customUser" extra.
 */
public class UserBean implements Parcelable {
    private int userId;
    private String name;

    public UserBean() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(name);
    }

    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            UserBean bean = new UserBean();
            bean.userId = in.readInt();
            bean.name = in.readString();
            return bean;
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };
}
