/*
 * Carries a client type with the service item id (msiId) and organization id bound to it, and
 * implements Parcelable so it can pass between Android components inside a Bundle or Intent.
 */
package com.obrevan.housekeeping.scanorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * Binding of a client type to the service item (msiId) and organization used for that type.
 */
public class TypeServiceItemBean extends ArrayRequest<TypeServiceItemBean> implements Parcelable {

    private String clientType;
    private int msiId;
    private int orgId;

    public String getClientType() {
        return clientType;
    }

    public int getMsiId() {
        return msiId;
    }

    public int getOrgId() {
        return orgId;
    }

    public TypeServiceItemBean() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected TypeServiceItemBean(Parcel in) {
        this.clientType = in.readString();
        this.msiId = in.readInt();
        this.orgId = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order clientType, msiId, orgId must match the reads in the Parcel constructor, or
        // values land in the wrong fields.
        dest.writeString(this.clientType);
        dest.writeInt(this.msiId);
        dest.writeInt(this.orgId);
    }

    /**
     * Android finds this static field by name when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<TypeServiceItemBean> CREATOR = new Parcelable.Creator<TypeServiceItemBean>() {
        @Override
        public TypeServiceItemBean createFromParcel(Parcel source) {
            return new TypeServiceItemBean(source);
        }

        @Override
        public TypeServiceItemBean[] newArray(int size) {
            return new TypeServiceItemBean[size];
        }
    };
}
