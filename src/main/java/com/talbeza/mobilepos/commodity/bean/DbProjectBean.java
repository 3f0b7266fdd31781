/*
 * Holds one product row plus how many of it are in the car, and carries it across an Android
 * Parcel so it can travel in an Intent. writeToParcel and the Parcel constructor must handle the
 * same eleven fields, in the same order and with the same types, because a Parcel has no field
 * names. CREATOR is how the platform rebuilds the object on the receiving side.
 */
package com.talbeza.mobilepos.commodity.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product row read from the service details table, with the count the user has put in the car.
 * Passed to the detail screen as a Parcelable.
 */
public class DbProjectBean implements Parcelable {

	private int id;
	private String orgid;
	private String itemtype;
	private String itemName;
	private int isLimit;
	private String content;
	private float price;
	private String unit;
	private int status;
	private String remark;
	/**
	 * Number of this product in the car; it travels through the parcel along with the row fields.
	 */
	private int countIncart;

	/**
	 * Leaves every field at its default (0 or null) for the setters to fill.
	 */
	public DbProjectBean() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * In this class orgid is assigned only by the Parcel constructor, so a bean built with the
	 * no-argument constructor returns null here.
	 */
	public String getOrgid() {
		return orgid;
	}

	public String getItemtype() {
		return itemtype;
	}

	public void setItemtype(String itemtype) {
		this.itemtype = itemtype;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getIsLimit() {
		return isLimit;
	}

	public void setIsLimit(int isLimit) {
		this.isLimit = isLimit;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getCountIncart() {
		return countIncart;
	}

	public void setCountIncart(int countIncart) {
		this.countIncart = countIncart;
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them.
	 */
	protected DbProjectBean(Parcel in) {
		this.id = in.readInt();
		this.orgid = in.readString();
		this.itemtype = in.readString();
		this.itemName = in.readString();
		this.isLimit = in.readInt();
		this.content = in.readString();
		// readFloat pairs with writeFloat in writeToParcel; reading a float with any other read
		// call would shift every field read after it.
		this.price = in.readFloat();
		this.unit = in.readString();
		this.status = in.readInt();
		this.remark = in.readString();
		this.countIncart = in.readInt();
	}

	@Override
	public int describeContents() {
		// No field is a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout; a new field must go at the same position here and in
		// the Parcel constructor.
		dest.writeInt(this.id);
		dest.writeString(this.orgid);
		dest.writeString(this.itemtype);
		dest.writeString(this.itemName);
		dest.writeInt(this.isLimit);
		dest.writeString(this.content);
		dest.writeFloat(this.price);
		dest.writeString(this.unit);
		dest.writeInt(this.status);
		dest.writeString(this.remark);
		dest.writeInt(this.countIncart);
	}

	/**
	 * Android finds this by the exact name CREATOR, public static final, when it unparcels a
	 * DbProjectBean.
	 */
	public static final Parcelable.Creator<DbProjectBean> CREATOR = new Parcelable.Creator<DbProjectBean>() {
		@Override
		public DbProjectBean createFromParcel(Parcel source) {
			return new DbProjectBean(source);
		}

		@Override
		public DbProjectBean[] newArray(int size) {
			// Returns an array of nulls for the platform to fill when it reads typed arrays.
			return new DbProjectBean[size];
		}
	};
}
