/*
 * Holds a service work record: its ids (record, pvsId, uid, organization, msiId), order number,
 * client contact, item, planned and actual times, quantity and prices, payment state, attachments
 * and start and finish coordinates. On the outer bean only amount and paymentAmount have setters.
 * The nested SingleOrderDetailBean has setters for most of its fields, so a screen can assemble
 * records itself. Both classes implement Serializable, so a detail with its nested records can go
 * into an Intent extra. StartServiceQHActivity reads such a list from its serviceList extra and
 * submits one JSON object per record.
 */
package com.obrevan.housekeeping.serviceorder.bean;

import com.lanrefen.healson.load.ObjectRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail of a service work record, as answered by the record detail call. Passed between screens
 * by Java serialization. For a detail asked for several records at once, serviceWorkInfoDto holds
 * one entry per record.
 */
public class JzServiceWorkInfoBean extends ObjectRequest<JzServiceWorkInfoBean> implements Serializable {

    private int id;
    private int pvsId;
    private int uid;
    private int orgId;
    private int status;
    private String orderNO;
    private String clientName;
    private String phoneNum;
    private String address;
    private String itemName;
    private String serviceTimeStart;
    private String actualTimeStart;
    private String actualTimeEnd;
    private String requirement;
    private int amount;
    /**
     * Boxed, so it stays null when the answer has no amount.
     */
    private Double paymentAmount;
    /**
     * Primitive, unlike paymentAmount, so it can never be null and reads 0.0 until a value is
     * stored.
     */
    private double itemprice;
    private int msiId;
    private int paymentStatus;
    private String paymentType;
    private String scanstatus;
    private List<String> attachmentList;
    /**
     * These four coordinates are boxed, so each may be null; assigning a null one to a double
     * unboxes it and throws NullPointerException.
     */
    private Double startLongitude;        //开始服务经度
    private Double startLatitude;         //开始服务纬度
    private Double finishLongitude;       //结束服务经度
    private Double finishLatitude;        //结束服务纬度
    /**
     * Serializing this bean also serializes these elements, which works only because
     * SingleOrderDetailBean is Serializable too; otherwise a non-empty list would throw
     * NotSerializableException.
     */
    private List<SingleOrderDetailBean> serviceWorkInfoDto;

    public int getId() {
        return id;
    }

    public int getPvsId() {
        return pvsId;
    }

    public int getUid() {
        return uid;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderNO() {
        return orderNO;
    }

    public String getClientName() {
        return clientName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getAddress() {
        return address;
    }

    public String getItemName() {
        return itemName;
    }

    public String getServiceTimeStart() {
        return serviceTimeStart;
    }

    public String getActualTimeStart() {
        return actualTimeStart;
    }

    public String getActualTimeEnd() {
        return actualTimeEnd;
    }

    public String getRequirement() {
        return requirement;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * With setPaymentAmount, this is one of only two setters on the outer bean, so a screen can
     * change the quantity and amount of a received detail and keep the rest as answered.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public Double getPaymentAmount() {
        return paymentAmount;
    }

    /**
     * Accepts null, which returns the field to its no-amount state.
     */
    public void setPaymentAmount(Double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public double getItemprice() {
        return itemprice;
    }

    public int getMsiId() {
        return msiId;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getScanstatus() {
        return scanstatus;
    }

    public List<String> getAttachmentList() {
        return attachmentList;
    }

    public Double getStartLongitude() {
        return startLongitude;
    }

    public Double getStartLatitude() {
        return startLatitude;
    }

    public Double getFinishLongitude() {
        return finishLongitude;
    }

    public Double getFinishLatitude() {
        return finishLatitude;
    }

    public List<SingleOrderDetailBean> getServiceWorkInfoDto() {
        return serviceWorkInfoDto;
    }

    /**
     * One work record inside a multi-record detail; also built by hand from a list row and sent to
     * the start-service screen in a serialized list.
     */
    public static class SingleOrderDetailBean implements Serializable {

        /**
         * Every field except the two client-side ones also appears in the outer bean.
         */
        private int id;
        private int uid;
        private String orderNO;
        private String itemName;
        private String serviceTimeStart;
        private String actualTimeStart;
        private String actualTimeEnd;
        private String requirement;
        private int amount;
        private Double paymentAmount;
        private double itemprice;
        private int msiId;
        private int paymentStatus;
        private String paymentType;
        /**
         * Typed as ArrayList, a Serializable class, so the value survives when the record is
         * serialized into a list extra.
         */
        private ArrayList<String> attachmentList;
        /**
         * Client-side state: whether the record is selected on the screen.
         */
        private boolean choose;
        /**
         * Client-side state: the actual unit price entered for the record.
         */
        private String itemActualPrices;

        /**
         * Leaves every field at its default: the ints are 0, the objects are null and choose is
         * false.
         */
        public SingleOrderDetailBean() {
        }

        /**
         * StartServiceQHActivity collects this id from each record into swrIds and writes it as
         * the id of each submitted JSON object.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getOrderNO() {
            return orderNO;
        }

        public void setOrderNO(String orderNO) {
            this.orderNO = orderNO;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getServiceTimeStart() {
            return serviceTimeStart;
        }

        public void setServiceTimeStart(String serviceTimeStart) {
            this.serviceTimeStart = serviceTimeStart;
        }

        public String getActualTimeStart() {
            return actualTimeStart;
        }

        public void setActualTimeStart(String actualTimeStart) {
            this.actualTimeStart = actualTimeStart;
        }

        public String getActualTimeEnd() {
            return actualTimeEnd;
        }

        public void setActualTimeEnd(String actualTimeEnd) {
            this.actualTimeEnd = actualTimeEnd;
        }

        public String getRequirement() {
            return requirement;
        }

        public void setRequirement(String requirement) {
            this.requirement = requirement;
        }

        public int getAmount() {
            return amount;
        }

        /**
         * StartServiceQHActivity.submit writes this per record; with amount 2 and paymentAmount
         * 30.0 the object holds "amount":2,"paymentAmount":30.0.
         */
        public void setAmount(int amount) {
            this.amount = amount;
        }

        /**
         * May return null; StartServiceQHActivity.submit appends it to StringBuffer text, where a
         * null is written as the word null.
         */
        public Double getPaymentAmount() {
            return paymentAmount;
        }

        public void setPaymentAmount(Double paymentAmount) {
            this.paymentAmount = paymentAmount;
        }

        public double getItemprice() {
            return itemprice;
        }

        /**
         * Stored as a double, while the price entered on screen is kept as text in
         * itemActualPrices.
         */
        public void setItemprice(double itemprice) {
            this.itemprice = itemprice;
        }

        public int getMsiId() {
            return msiId;
        }

        public void setMsiId(int msiId) {
            this.msiId = msiId;
        }

        public int getPaymentStatus() {
            return paymentStatus;
        }

        public void setPaymentStatus(int paymentStatus) {
            this.paymentStatus = paymentStatus;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public ArrayList<String> getAttachmentList() {
            return attachmentList;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }

        public String getItemActualPrices() {
            return itemActualPrices;
        }

        public void setItemActualPrices(String itemActualPrices) {
            this.itemActualPrices = itemActualPrices;
        }
    }
}
