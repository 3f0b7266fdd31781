/*
 * Carries one photo attachment (an id, an mraid value and a path) and can be parcelled between
 * activities. In the photo screens the id doubles as the kind: TYPE_LOCAL (0) marks a photo picked
 * on the device, and a positive id marks one loaded from the server's resource URL.
 */
package com.obrevan.housekeeping.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class Attach implements Parcelable {
    private int id;
    private int mraid;
    private String path;
    public static final Creator<Attach> CREATOR = new Creator<Attach>(){
        public Attach createFromParcel(Parcel source) {
            return new Attach(source);
        }

        public Attach[] newArray(int size) {
            return new Attach[size];
        }
    };

    public static final int TYPE_LOCAL=0;
    public static final int TYPE_DELETE=-1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
    public Attach() {

    }

    public int getMraid() {
        return mraid;
    }

    public void setMraid(int mraid) {
        this.mraid = mraid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order id, mraid, path. The Parcel constructor must read them
        // back in exactly that order.
        dest.writeInt(this.id);
        dest.writeInt(this.mraid);
        dest.writeString(this.path);
    }

    public Attach(Parcel source) {
        this.id=source.readInt();
        this.mraid=source.readInt();
        this.path=source.readString();
    }

}
