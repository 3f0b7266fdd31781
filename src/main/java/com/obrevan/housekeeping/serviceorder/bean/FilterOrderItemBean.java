package com.obrevan.housekeeping.serviceorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * A service item offered in the order filter, with its selected state on the filter screen.
 */
public class FilterOrderItemBean extends ArrayRequest<FilterOrderItemBean> implements Parcelable {

    private int id;
    private String itemName;
    /**
     * Client-side state: whether the item is selected in the filter.
     */
    private boolean click;

    public int getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public FilterOrderItemBean() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected FilterOrderItemBean(Parcel in) {
        this.id = in.readInt();
        this.itemName = in.readString();
        // A nonzero byte reads as selected, matching the 1 or 0 written below.
        this.click = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.itemName);
        // The selected state travels as one byte, 1 or 0, so it survives a parcel along with the
        // item.
        dest.writeByte(this.click ? (byte) 1 : (byte) 0);
    }

    /**
     * Found by name when the item is read back from a parcel; both the single item and the array
     * use this type.
     */
    public static final Parcelable.Creator<FilterOrderItemBean> CREATOR = new Parcelable.Creator<FilterOrderItemBean>() {
        @Override
        public FilterOrderItemBean createFromParcel(Parcel source) {
            return new FilterOrderItemBean(source);
        }

        @Override
        public FilterOrderItemBean[] newArray(int size) {
            return new FilterOrderItemBean[size];
        }
    };
}
