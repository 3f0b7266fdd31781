package com.obrevan.housekeeping.scanorder.bean;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * A service item the staff may order for a client, with its type and organization.
 */
public class ServiceItemBean extends ArrayRequest<ServiceItemBean> {

    /**
     * Holds a grid cell's fields plus isLimit. itemtype is the code the choose-service rows are
     * labelled by.
     */
    private int id;
    private int orgId;
    /**
     * Code of the item type (dictionary FWXMLX).
     */
    private String itemtype;
    private String itemName;
    private int isLimit;

    public int getId() {
        return id;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getItemtype() {
        return itemtype;
    }

    public String getItemName() {
        return itemName;
    }

    public int getIsLimit() {
        return isLimit;
    }
}
