/*
 * Holds one service work record as a plain data object: private fields, each with a getter and
 * setter that store and return the value unchanged, with no checks and no derived values. It
 * extends ArrayRequest typed with its own class and implements Serializable, so an instance can go
 * whole through Java serialization. It can also be rebuilt from an Android Parcel: the static
 * CREATOR calls the protected Parcel constructor, which reads every field except ids in one fixed
 * order. Anything that writes such a Parcel must write the same fields, with the same types, in
 * exactly that order.
 */
package com.obrevan.housekeeping.serviceorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrefen.healson.load.ArrayRequest;

import java.io.Serializable;
import java.util.List;

/**
 * The type argument of ArrayRequest is this class itself, so inherited members that use that type
 * parameter work with this bean. Serializable covers every instance field, so whatever is stored
 * in the Object-typed fields and in attachmentList must also be serializable at run time, or Java
 * serialization throws NotSerializableException.
 */
public class JzServiceWorkInfoListBean extends ArrayRequest<JzServiceWorkInfoListBean> implements Serializable {

    /**
     * Kept apart from the int id below and never read by the Parcel constructor, so an instance
     * built from a Parcel has ids null until setIds is called.
     */
    private String ids;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    /**
     * Primitive fields such as id, uid, msiId, workType and status hold 0 when nothing sets them,
     * so 0 cannot be told apart from a missing value; the boxed Integer fields such as sorId and
     * rtid stay null instead.
     */
    private int id;
    private String orderNO;
    /**
     * Boxed Integer, so null survives both the setter and the Parcel path, where it is read with
     * readValue rather than readInt.
     */
    private Integer sorId;
    private Integer rtid;
    private int uid;
    private String phoneNum;
    private String address;
    private int msiId;
    private int workType;
    private Integer thirdPartyMsiId;
    private String priority;
    private Integer levelId;
    private String levelName;
    /**
     * Money values here are doubles, so sums of them can pick up binary rounding, for example 0.1
     * plus 0.2 gives 0.30000000000000004 rather than 0.3.
     */
    private double price;
    private double majordomoFee;
    private double providerFee;
    private double providerStaffFee;
    /**
     * Declared as Object, so any runtime type passed to the setter is kept as is; callers must
     * check and cast the value they get back, since this class converts nothing.
     */
    private Object swrStatus;
    private double baseFee;
    private double additionalFee1;
    private double additionalFee2;
    /**
     * These String fee fields are separate from baseFee, additionalFee1 and additionalFee2; no
     * setter updates the other form, so a caller changing one must set its partner too.
     */
    private String baseFeeStr;
    private String additionalFee1Str;
    private String additionalFee2Str;
    /**
     * The four total fields are also Object; on the Parcel path readValue restores each one from
     * the type tag written with it.
     */
    private Object total;
    private Object total1;
    private Object total2;
    private Object total3;
    private String headPhotoURL;
    /**
     * Times and dates in this class are plain Strings that nothing here parses or checks, and
     * actualTimeStart and actualTimeStartStr are independent fields with no link kept between
     * them.
     */
    private String actualTimeStart;
    private String actualTimeStartStr;
    private String actualTimeEnd;
    private String actualTimeEndStr;
    /**
     * amount and paymentAmount are independent doubles that default to 0.0; nothing here relates
     * one to the other.
     */
    private double amount;
    private double paymentAmount;
    private String serviceTimeStart;
    private String serviceTimeEnd;
    private String requirement;
    private int spId;
    private int pvsId;
    private String submitTime;
    private String finishTime;

    /**
     * Boxed so that null can be held, unlike the int status below, which reads 0 when nothing was
     * set.
     */
    private Integer satisfactionLevel;
    private String suggestion;
    private String interviewLevel;
    private String interview;
    private String interviewDate;
    private int status;
    /**
     * A single String, separate from attachmentList below; setting one leaves the other unchanged.
     */
    private String attachmentIds;
    private int orgId;
    private String orgName;
    private int createUid;
    private int createOrgId;
    private String createDate;
    private int operateUid;
    private int operateOrgId;
    private String operateDate;
    private String clientName;
    private String itemName;
    private String spName;
    private String createUname;
    private String spPhoneNum;
    private String pvsName;
    private String pvsPhone;
    private String scanstatus;
    private double itemprice;
    private int paymentStatus;
    private String paymentType;
    /**
     * Object-typed like swrStatus, so its runtime type is whatever the setter or the Parcel
     * supplied.
     */
    private Object serviceTimeAppointment;
    /**
     * After a Parcel read this is either null or a new list built by createStringArrayList.
     */
    private List<String> attachmentList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderNO() {
        return orderNO;
    }

    public void setOrderNO(String orderNO) {
        this.orderNO = orderNO;
    }

    public Integer getSorId() {
        return sorId;
    }

    public void setSorId(Integer sorId) {
        this.sorId = sorId;
    }

    public Integer getRtid() {
        return rtid;
    }

    public void setRtid(Integer rtid) {
        this.rtid = rtid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMsiId() {
        return msiId;
    }

    public void setMsiId(int msiId) {
        this.msiId = msiId;
    }

    public int getWorkType() {
        return workType;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public Integer getThirdPartyMsiId() {
        return thirdPartyMsiId;
    }

    public void setThirdPartyMsiId(Integer thirdPartyMsiId) {
        this.thirdPartyMsiId = thirdPartyMsiId;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public Integer getLevelId() {
        return levelId;
    }

    public void setLevelId(Integer levelId) {
        this.levelId = levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    /**
     * Returns the stored double directly, 0.0 when nothing set it.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getMajordomoFee() {
        return majordomoFee;
    }

    public void setMajordomoFee(double majordomoFee) {
        this.majordomoFee = majordomoFee;
    }

    public double getProviderFee() {
        return providerFee;
    }

    public void setProviderFee(double providerFee) {
        this.providerFee = providerFee;
    }

    public double getProviderStaffFee() {
        return providerStaffFee;
    }

    public void setProviderStaffFee(double providerStaffFee) {
        this.providerStaffFee = providerStaffFee;
    }

    public Object getSwrStatus() {
        return swrStatus;
    }

    public void setSwrStatus(Object swrStatus) {
        this.swrStatus = swrStatus;
    }

    public double getBaseFee() {
        return baseFee;
    }

    public void setBaseFee(double baseFee) {
        this.baseFee = baseFee;
    }

    public double getAdditionalFee1() {
        return additionalFee1;
    }

    public void setAdditionalFee1(double additionalFee1) {
        this.additionalFee1 = additionalFee1;
    }

    public double getAdditionalFee2() {
        return additionalFee2;
    }

    public void setAdditionalFee2(double additionalFee2) {
        this.additionalFee2 = additionalFee2;
    }

    public String getBaseFeeStr() {
        return baseFeeStr;
    }

    public void setBaseFeeStr(String baseFeeStr) {
        this.baseFeeStr = baseFeeStr;
    }

    public String getAdditionalFee1Str() {
        return additionalFee1Str;
    }

    public void setAdditionalFee1Str(String additionalFee1Str) {
        this.additionalFee1Str = additionalFee1Str;
    }

    public String getAdditionalFee2Str() {
        return additionalFee2Str;
    }

    public void setAdditionalFee2Str(String additionalFee2Str) {
        this.additionalFee2Str = additionalFee2Str;
    }

    public Object getTotal() {
        return total;
    }

    public void setTotal(Object total) {
        this.total = total;
    }

    public Object getTotal1() {
        return total1;
    }

    public void setTotal1(Object total1) {
        this.total1 = total1;
    }

    public Object getTotal2() {
        return total2;
    }

    public void setTotal2(Object total2) {
        this.total2 = total2;
    }

    public Object getTotal3() {
        return total3;
    }

    public void setTotal3(Object total3) {
        this.total3 = total3;
    }

    public String getHeadPhotoURL() {
        return headPhotoURL;
    }

    public void setHeadPhotoURL(String headPhotoURL) {
        this.headPhotoURL = headPhotoURL;
    }

    public String getActualTimeStart() {
        return actualTimeStart;
    }

    public void setActualTimeStart(String actualTimeStart) {
        this.actualTimeStart = actualTimeStart;
    }

    public String getActualTimeStartStr() {
        return actualTimeStartStr;
    }

    public void setActualTimeStartStr(String actualTimeStartStr) {
        this.actualTimeStartStr = actualTimeStartStr;
    }

    public String getActualTimeEnd() {
        return actualTimeEnd;
    }

    public void setActualTimeEnd(String actualTimeEnd) {
        this.actualTimeEnd = actualTimeEnd;
    }

    public String getActualTimeEndStr() {
        return actualTimeEndStr;
    }

    public void setActualTimeEndStr(String actualTimeEndStr) {
        this.actualTimeEndStr = actualTimeEndStr;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getServiceTimeStart() {
        return serviceTimeStart;
    }

    public void setServiceTimeStart(String serviceTimeStart) {
        this.serviceTimeStart = serviceTimeStart;
    }

    public String getServiceTimeEnd() {
        return serviceTimeEnd;
    }

    public void setServiceTimeEnd(String serviceTimeEnd) {
        this.serviceTimeEnd = serviceTimeEnd;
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

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public Integer getSatisfactionLevel() {
        return satisfactionLevel;
    }

    public void setSatisfactionLevel(Integer satisfactionLevel) {
        this.satisfactionLevel = satisfactionLevel;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getInterviewLevel() {
        return interviewLevel;
    }

    public void setInterviewLevel(String interviewLevel) {
        this.interviewLevel = interviewLevel;
    }

    public String getInterview() {
        return interview;
    }

    public void setInterview(String interview) {
        this.interview = interview;
    }

    public String getInterviewDate() {
        return interviewDate;
    }

    public void setInterviewDate(String interviewDate) {
        this.interviewDate = interviewDate;
    }

    /**
     * Returns the raw int with no mapping to any named state; 0 is also the value of an unset
     * status.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAttachmentIds() {
        return attachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getCreateUid() {
        return createUid;
    }

    public void setCreateUid(int createUid) {
        this.createUid = createUid;
    }

    public int getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(int createOrgId) {
        this.createOrgId = createOrgId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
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

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getSpName() {
        return spName;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    public String getCreateUname() {
        return createUname;
    }

    public void setCreateUname(String createUname) {
        this.createUname = createUname;
    }

    public String getSpPhoneNum() {
        return spPhoneNum;
    }

    public void setSpPhoneNum(String spPhoneNum) {
        this.spPhoneNum = spPhoneNum;
    }

    public String getPvsName() {
        return pvsName;
    }

    public void setPvsName(String pvsName) {
        this.pvsName = pvsName;
    }

    public String getPvsPhone() {
        return pvsPhone;
    }

    public void setPvsPhone(String pvsPhone) {
        this.pvsPhone = pvsPhone;
    }

    public String getScanstatus() {
        return scanstatus;
    }

    public void setScanstatus(String scanstatus) {
        this.scanstatus = scanstatus;
    }

    public Object getServiceTimeAppointment() {
        return serviceTimeAppointment;
    }

    public void setServiceTimeAppointment(Object serviceTimeAppointment) {
        this.serviceTimeAppointment = serviceTimeAppointment;
    }

    /**
     * Returns the same list object the field holds, so changes a caller makes to it show up in
     * this instance.
     */
    public List<String> getAttachmentList() {
        return attachmentList;
    }

    /**
     * Stores the given reference without copying it, so later changes to the caller's list are
     * seen here as well.
     */
    public void setAttachmentList(List<String> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public double getItemprice() {
        return itemprice;
    }

    public void setItemprice(double itemprice) {
        this.itemprice = itemprice;
    }

    /**
     * Plain int, 0 when unset, returned as stored.
     */
    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * The coordinates are boxed Doubles, so they can be null when set through the setters or left
     * at their default.
     */
    private Double location_longitude;   //定位经度
    private Double location_latitude;   //定位纬度
    private Double startLongitude;        //开始服务经度
    private Double startLatitude;     //开始服务纬度
    private Double finishLongitude;     //结束服务经度
    private Double finishLatitude;       //结束服务纬度

    public Double getLocation_longitude() {
        return location_longitude;
    }

    public void setLocation_longitude(Double location_longitude) {
        this.location_longitude = location_longitude;
    }

    public Double getLocation_latitude() {
        return location_latitude;
    }

    public void setLocation_latitude(Double location_latitude) {
        this.location_latitude = location_latitude;
    }

    public Double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(Double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public Double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(Double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public Double getFinishLongitude() {
        return finishLongitude;
    }

    public void setFinishLongitude(Double finishLongitude) {
        this.finishLongitude = finishLongitude;
    }

    public Double getFinishLatitude() {
        return finishLatitude;
    }

    public void setFinishLatitude(Double finishLatitude) {
        this.finishLatitude = finishLatitude;
    }

    /**
     * Leaves every field at its Java default: 0 or 0.0 for primitives and null for objects,
     * including the list and the six coordinates; it is the only public constructor here.
     */
    public JzServiceWorkInfoListBean() {
    }

    /**
     * A Parcel carries no field names, so the order of these reads is the format: inserting,
     * removing or reordering one read without changing the writer shifts every later value onto
     * the wrong field.
     */
    protected JzServiceWorkInfoListBean(Parcel in) {
        // readInt returns a primitive, so int fields read here can never be null.
        this.id = in.readInt();
        // readString returns null when the writer stored a null string, so String fields keep null
        // through the Parcel.
        this.orderNO = in.readString();
        // readValue reads a type tag and then the value, so a null written with writeValue comes
        // back as null; the cast throws ClassCastException if the writer put a different type in
        // this slot.
        this.sorId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.rtid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.uid = in.readInt();
        this.phoneNum = in.readString();
        this.address = in.readString();
        this.msiId = in.readInt();
        this.workType = in.readInt();
        this.thirdPartyMsiId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.priority = in.readString();
        this.levelId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.levelName = in.readString();
        // Each readDouble takes the next double in sequence; price through providerStaffFee are
        // four consecutive doubles, so the writer must emit them in this same order.
        this.price = in.readDouble();
        this.majordomoFee = in.readDouble();
        this.providerFee = in.readDouble();
        this.providerStaffFee = in.readDouble();
        // Read with readValue like the Integer fields, so the restored object has whatever type
        // its tag names.
        this.swrStatus = in.readValue(Object.class.getClassLoader());
        this.baseFee = in.readDouble();
        this.additionalFee1 = in.readDouble();
        this.additionalFee2 = in.readDouble();
        this.baseFeeStr = in.readString();
        this.additionalFee1Str = in.readString();
        this.additionalFee2Str = in.readString();
        // The four totals are read one after another with readValue, matching the order total,
        // total1, total2, total3.
        this.total = in.readValue(Object.class.getClassLoader());
        this.total1 = in.readValue(Object.class.getClassLoader());
        this.total2 = in.readValue(Object.class.getClassLoader());
        this.total3 = in.readValue(Object.class.getClassLoader());
        this.headPhotoURL = in.readString();
        this.actualTimeStart = in.readString();
        this.actualTimeStartStr = in.readString();
        this.actualTimeEnd = in.readString();
        this.actualTimeEndStr = in.readString();
        this.amount = in.readDouble();
        this.paymentAmount = in.readDouble();
        this.serviceTimeStart = in.readString();
        this.serviceTimeEnd = in.readString();
        this.requirement = in.readString();
        this.spId = in.readInt();
        this.pvsId = in.readInt();
        this.submitTime = in.readString();
        this.finishTime = in.readString();
        this.satisfactionLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        this.suggestion = in.readString();
        this.interviewLevel = in.readString();
        this.interview = in.readString();
        this.interviewDate = in.readString();
        // status follows interviewDate; both sides must agree on this position for every later
        // field to line up.
        this.status = in.readInt();
        this.attachmentIds = in.readString();
        this.orgId = in.readInt();
        this.orgName = in.readString();
        this.createUid = in.readInt();
        this.createOrgId = in.readInt();
        this.createDate = in.readString();
        this.operateUid = in.readInt();
        this.operateOrgId = in.readInt();
        this.operateDate = in.readString();
        this.clientName = in.readString();
        this.itemName = in.readString();
        this.spName = in.readString();
        this.createUname = in.readString();
        this.spPhoneNum = in.readString();
        this.pvsName = in.readString();
        this.pvsPhone = in.readString();
        this.scanstatus = in.readString();
        // itemprice, paymentStatus and paymentType come after scanstatus in the stream, even
        // though their getters are declared after the attachment list accessors.
        this.itemprice = in.readDouble();
        this.paymentStatus = in.readInt();
        this.paymentType = in.readString();
        this.serviceTimeAppointment = in.readValue(Object.class.getClassLoader());
        // createStringArrayList returns null when a null list was written, otherwise a new
        // ArrayList of the parcelled strings.
        this.attachmentList = in.createStringArrayList();
        // readDouble returns a primitive that is autoboxed into the Double field, so after this
        // constructor all six coordinates are non-null, unlike an instance from the no-argument
        // constructor, where they start as null.
        this.location_longitude = in.readDouble();
        this.location_latitude = in.readDouble();
        this.startLongitude = in.readDouble();
        this.startLatitude = in.readDouble();
        this.finishLongitude = in.readDouble();
        // finishLatitude is the last value read, so the writer's final value must be this double;
        // extra trailing data is not read here.
        this.finishLatitude = in.readDouble();
    }

    /**
     * Android finds this public static field by the name CREATOR when it unparcels the class;
     * createFromParcel hands the whole Parcel to the protected constructor, so that constructor's
     * read order is the only decoding logic.
     */
    public static final Parcelable.Creator<JzServiceWorkInfoListBean> CREATOR = new Parcelable.Creator<JzServiceWorkInfoListBean>() {
        @Override
        public JzServiceWorkInfoListBean createFromParcel(Parcel source) {
            // Each call builds a new instance from the Parcel's current read position onward.
            return new JzServiceWorkInfoListBean(source);
        }

        @Override
        public JzServiceWorkInfoListBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null; nothing here fills it.
            return new JzServiceWorkInfoListBean[size];
        }
    };

}
