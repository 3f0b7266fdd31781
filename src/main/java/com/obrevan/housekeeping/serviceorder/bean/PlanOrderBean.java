/*
 * Holds one plan order record as plain fields, with a getter and a setter for each, and lets it
 * cross Android component or process boundaries as a Parcelable. The setters store values exactly
 * as given, and no field is computed from another, so pairs such as amount and amountStr only
 * agree if the caller keeps them in step. writeToParcel flattens every declared field in a fixed
 * sequence. The Parcel constructor, reached through CREATOR, reads them back in that same
 * sequence, so those two methods must always be changed together.
 */
package com.obrevan.housekeeping.serviceorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * The superclass is parameterized with this same type. writeToParcel writes only the fields
 * declared here and never calls up to the superclass, so any superclass state is not carried
 * through a Parcel and comes back at its defaults on the receiving side.
 */
public class PlanOrderBean extends ArrayRequest<PlanOrderBean> implements Parcelable {

    /**
     * The int and double fields start at 0 and are parcelled as raw primitives. An id or count
     * that was never set therefore arrives as 0, and 0 cannot be told apart from a real zero
     * value.
     */
    private int id;
    private int gppid;
    /**
     * Typed as Object and parcelled with writeValue/readValue. Whatever is stored here must be a
     * type Parcel.writeValue supports, such as String, Integer or Boolean; otherwise writeToParcel
     * throws a RuntimeException. Callers must cast the value when they read it back.
     */
    private Object relieftype;
    private int uid;
    private int msiid;
    private int orgId;
    /**
     * String fields may stay null. writeString and readString carry null through the Parcel as
     * null, not as an empty string, so null checks are still needed after unparcelling.
     */
    private String startTime;
    private String endTime;
    private String endTimeStr;
    private int swrStatus;
    private int amount;
    private String amountStr;
    private String repetitionPeriod;
    private int frequency;
    private int repeatCount;
    private int totalnumberofservices;
    private double aggregateAmount;
    private String aggregateAmountStr;
    private int operateUid;
    private int operateOrgId;
    private String operateDate;
    private String itemname;
    private String itemrequire;
    private double itemunitprice;
    private String itemunitpriceStr;
    private String itemunit;
    private String requirement;
    private int spId;
    private int pvsId;
    private double price;
    private String priceStr;
    private String majordomoFee;
    private String majordomoFeeStr;
    private String address;
    private String unit;
    private String customerName;
    private String customerAge;
    private String customerSex;
    private String providerName;
    private String providerLink;
    private String providerUserName;
    private String providerUserPhone;
    private String startTimeStr;
    private String startEndStr;
    private String pvsName;
    private String operaName;
    private String repetitionPeriodStr;
    private String phonenum;
    private int servicecount;
    private double payment;
    private String paymentStr;
    /**
     * flagyuyue and flagstart follow the same rules as relieftype: they are untyped, go through
     * writeValue/readValue, and must hold a value type that Parcel can write.
     */
    private Object flagyuyue;
    private Object flagstart;
    private String orgName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGppid() {
        return gppid;
    }

    public void setGppid(int gppid) {
        this.gppid = gppid;
    }

    /**
     * Returns the Object exactly as it was set or unparcelled. After a round trip through a
     * Parcel, its runtime class is whatever readValue rebuilt, for example Integer for a value
     * written as an Integer.
     */
    public Object getRelieftype() {
        return relieftype;
    }

    /**
     * No type check happens here. An unsupported value is only rejected later, when writeToParcel
     * calls writeValue.
     */
    public void setRelieftype(Object relieftype) {
        this.relieftype = relieftype;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getMsiid() {
        return msiid;
    }

    public void setMsiid(int msiid) {
        this.msiid = msiid;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public int getSwrStatus() {
        return swrStatus;
    }

    public void setSwrStatus(int swrStatus) {
        this.swrStatus = swrStatus;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getAmountStr() {
        return amountStr;
    }

    public void setAmountStr(String amountStr) {
        this.amountStr = amountStr;
    }

    public String getRepetitionPeriod() {
        return repetitionPeriod;
    }

    public void setRepetitionPeriod(String repetitionPeriod) {
        this.repetitionPeriod = repetitionPeriod;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getTotalnumberofservices() {
        return totalnumberofservices;
    }

    public void setTotalnumberofservices(int totalnumberofservices) {
        this.totalnumberofservices = totalnumberofservices;
    }

    public double getAggregateAmount() {
        return aggregateAmount;
    }

    public void setAggregateAmount(double aggregateAmount) {
        this.aggregateAmount = aggregateAmount;
    }

    public String getAggregateAmountStr() {
        return aggregateAmountStr;
    }

    public void setAggregateAmountStr(String aggregateAmountStr) {
        this.aggregateAmountStr = aggregateAmountStr;
    }

    public int getOperateUid() {
        return operateUid;
    }

    public void setOperateUid(int operateUid) {
        this.operateUid = operateUid;
    }

    public int getOperateOrgId() {
        return operateOrgId;
    }

    public void setOperateOrgId(int operateOrgId) {
        this.operateOrgId = operateOrgId;
    }

    public String getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(String operateDate) {
        this.operateDate = operateDate;
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getItemrequire() {
        return itemrequire;
    }

    public void setItemrequire(String itemrequire) {
        this.itemrequire = itemrequire;
    }

    public double getItemunitprice() {
        return itemunitprice;
    }

    public void setItemunitprice(double itemunitprice) {
        this.itemunitprice = itemunitprice;
    }

    public String getItemunitpriceStr() {
        return itemunitpriceStr;
    }

    public void setItemunitpriceStr(String itemunitpriceStr) {
        this.itemunitpriceStr = itemunitpriceStr;
    }

    public String getItemunit() {
        return itemunit;
    }

    public void setItemunit(String itemunit) {
        this.itemunit = itemunit;
    }

    public String getRequirement() {
        return requirement;
    }

    public void setRequirement(String requirement) {
        this.requirement = requirement;
    }

    public int getSpId() {
        return spId;
    }

    public void setSpId(int spId) {
        this.spId = spId;
    }

    public int getPvsId() {
        return pvsId;
    }

    public void setPvsId(int pvsId) {
        this.pvsId = pvsId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public String getMajordomoFee() {
        return majordomoFee;
    }

    public void setMajordomoFee(String majordomoFee) {
        this.majordomoFee = majordomoFee;
    }

    public String getMajordomoFeeStr() {
        return majordomoFeeStr;
    }

    public void setMajordomoFeeStr(String majordomoFeeStr) {
        this.majordomoFeeStr = majordomoFeeStr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerAge() {
        return customerAge;
    }

    public void setCustomerAge(String customerAge) {
        this.customerAge = customerAge;
    }

    public String getCustomerSex() {
        return customerSex;
    }

    public void setCustomerSex(String customerSex) {
        this.customerSex = customerSex;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getProviderLink() {
        return providerLink;
    }

    public void setProviderLink(String providerLink) {
        this.providerLink = providerLink;
    }

    public String getProviderUserName() {
        return providerUserName;
    }

    public void setProviderUserName(String providerUserName) {
        this.providerUserName = providerUserName;
    }

    public String getProviderUserPhone() {
        return providerUserPhone;
    }

    public void setProviderUserPhone(String providerUserPhone) {
        this.providerUserPhone = providerUserPhone;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public String getStartEndStr() {
        return startEndStr;
    }

    public void setStartEndStr(String startEndStr) {
        this.startEndStr = startEndStr;
    }

    public String getPvsName() {
        return pvsName;
    }

    public void setPvsName(String pvsName) {
        this.pvsName = pvsName;
    }

    public String getOperaName() {
        return operaName;
    }

    public void setOperaName(String operaName) {
        this.operaName = operaName;
    }

    public String getRepetitionPeriodStr() {
        return repetitionPeriodStr;
    }

    public void setRepetitionPeriodStr(String repetitionPeriodStr) {
        this.repetitionPeriodStr = repetitionPeriodStr;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public int getServicecount() {
        return servicecount;
    }

    public void setServicecount(int servicecount) {
        this.servicecount = servicecount;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public String getPaymentStr() {
        return paymentStr;
    }

    public void setPaymentStr(String paymentStr) {
        this.paymentStr = paymentStr;
    }

    public Object getFlagyuyue() {
        return flagyuyue;
    }

    public void setFlagyuyue(Object flagyuyue) {
        this.flagyuyue = flagyuyue;
    }

    public Object getFlagstart() {
        return flagstart;
    }

    public void setFlagstart(Object flagstart) {
        this.flagstart = flagstart;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Returns the same shared static CREATOR instance, so callers that need the creator through a
     * method get the one Android itself uses.
     */
    public static Parcelable.Creator<PlanOrderBean> getCreator() {
        return CREATOR;
    }

    /**
     * Leaves every field at its default (0, 0.0 or null). The setters then fill it in; nothing
     * here validates or requires any field.
     */
    public PlanOrderBean() {
    }

    /**
     * Rebuilds an instance by reading the Parcel strictly in the order writeToParcel wrote it. The
     * Parcel keeps no field names, only positions. For example, the first three reads consume an
     * int for id, an int for gppid, and then a tagged value for relieftype. If one write were
     * added, removed or reordered without the same change here, every later read would pick up its
     * neighbour's bytes.
     */
    protected PlanOrderBean(Parcel in) {
        this.id = in.readInt();
        this.gppid = in.readInt();
        // Uses the class loader that loaded Object to resolve the value's class. Platform value
        // types resolve with it, but a Parcelable class defined by the app itself may not be found
        // when this is read.
        this.relieftype = in.readValue(Object.class.getClassLoader());
        this.uid = in.readInt();
        this.msiid = in.readInt();
        this.orgId = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.endTimeStr = in.readString();
        this.swrStatus = in.readInt();
        this.amount = in.readInt();
        this.amountStr = in.readString();
        this.repetitionPeriod = in.readString();
        this.frequency = in.readInt();
        this.repeatCount = in.readInt();
        this.totalnumberofservices = in.readInt();
        // readDouble must line up with the writeDouble for aggregateAmount. Reading it as an int
        // would consume the wrong number of bytes and shift every field after it.
        this.aggregateAmount = in.readDouble();
        this.aggregateAmountStr = in.readString();
        this.operateUid = in.readInt();
        this.operateOrgId = in.readInt();
        this.operateDate = in.readString();
        this.itemname = in.readString();
        this.itemrequire = in.readString();
        this.itemunitprice = in.readDouble();
        this.itemunitpriceStr = in.readString();
        this.itemunit = in.readString();
        this.requirement = in.readString();
        this.spId = in.readInt();
        this.pvsId = in.readInt();
        this.price = in.readDouble();
        this.priceStr = in.readString();
        this.majordomoFee = in.readString();
        this.majordomoFeeStr = in.readString();
        this.address = in.readString();
        this.unit = in.readString();
        this.customerName = in.readString();
        this.customerAge = in.readString();
        this.customerSex = in.readString();
        this.providerName = in.readString();
        this.providerLink = in.readString();
        this.providerUserName = in.readString();
        this.providerUserPhone = in.readString();
        this.startTimeStr = in.readString();
        this.startEndStr = in.readString();
        this.pvsName = in.readString();
        this.operaName = in.readString();
        this.repetitionPeriodStr = in.readString();
        this.phonenum = in.readString();
        this.servicecount = in.readInt();
        this.payment = in.readDouble();
        this.paymentStr = in.readString();
        // Two tagged values are read back to back for flagyuyue and flagstart, matching the two
        // writeValue calls near the end of writeToParcel.
        this.flagyuyue = in.readValue(Object.class.getClassLoader());
        this.flagstart = in.readValue(Object.class.getClassLoader());
        // orgName is the final read. A new field is safest appended after it, both here and at the
        // end of writeToParcel.
        this.orgName = in.readString();
    }

    /**
     * Reports no special contents, meaning the CONTENTS_FILE_DESCRIPTOR bit is never set. This
     * holds as long as the Object fields never carry a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has exactly one matching read, in the same position and of the same
        // kind, in the Parcel constructor. writeInt pairs with readInt, writeDouble with
        // readDouble, writeString with readString and writeValue with readValue.
        dest.writeInt(this.id);
        dest.writeInt(this.gppid);
        // writeValue records a type tag before the data, so readValue can rebuild the right class.
        // It throws if the object's type is not one Parcel can write.
        dest.writeValue(this.relieftype);
        dest.writeInt(this.uid);
        dest.writeInt(this.msiid);
        dest.writeInt(this.orgId);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.endTimeStr);
        dest.writeInt(this.swrStatus);
        dest.writeInt(this.amount);
        dest.writeString(this.amountStr);
        dest.writeString(this.repetitionPeriod);
        dest.writeInt(this.frequency);
        dest.writeInt(this.repeatCount);
        dest.writeInt(this.totalnumberofservices);
        // aggregateAmount, itemunitprice, price and payment are the only doubles. They are written
        // at full double precision, so no rounding happens in transit.
        dest.writeDouble(this.aggregateAmount);
        dest.writeString(this.aggregateAmountStr);
        dest.writeInt(this.operateUid);
        dest.writeInt(this.operateOrgId);
        dest.writeString(this.operateDate);
        dest.writeString(this.itemname);
        dest.writeString(this.itemrequire);
        dest.writeDouble(this.itemunitprice);
        dest.writeString(this.itemunitpriceStr);
        dest.writeString(this.itemunit);
        dest.writeString(this.requirement);
        dest.writeInt(this.spId);
        dest.writeInt(this.pvsId);
        dest.writeDouble(this.price);
        dest.writeString(this.priceStr);
        dest.writeString(this.majordomoFee);
        dest.writeString(this.majordomoFeeStr);
        dest.writeString(this.address);
        dest.writeString(this.unit);
        dest.writeString(this.customerName);
        dest.writeString(this.customerAge);
        dest.writeString(this.customerSex);
        dest.writeString(this.providerName);
        dest.writeString(this.providerLink);
        dest.writeString(this.providerUserName);
        dest.writeString(this.providerUserPhone);
        dest.writeString(this.startTimeStr);
        dest.writeString(this.startEndStr);
        dest.writeString(this.pvsName);
        dest.writeString(this.operaName);
        dest.writeString(this.repetitionPeriodStr);
        dest.writeString(this.phonenum);
        dest.writeInt(this.servicecount);
        dest.writeDouble(this.payment);
        dest.writeString(this.paymentStr);
        dest.writeValue(this.flagyuyue);
        dest.writeValue(this.flagstart);
        // The last field written. The Parcel constructor reads orgName last as well.
        dest.writeString(this.orgName);
    }

    /**
     * Android looks up a public static final field named exactly CREATOR to unparcel this class.
     * Renaming it or making it non-static would make unparcelling fail at run time.
     */
    public static final Parcelable.Creator<PlanOrderBean> CREATOR = new Parcelable.Creator<PlanOrderBean>() {
        @Override
        public PlanOrderBean createFromParcel(Parcel source) {
            // Delegates to the protected constructor. The Parcel's read position must be at the
            // start of this object's data, which the framework ensures when it calls this method.
            return new PlanOrderBean(source);
        }

        @Override
        public PlanOrderBean[] newArray(int size) {
            // Only allocates the array. Every slot is null until the framework or the caller fills
            // it, and a size of 0 yields an empty array.
            return new PlanOrderBean[size];
        }
    };
}
