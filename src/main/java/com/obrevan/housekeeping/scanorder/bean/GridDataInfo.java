/*
 * Plain mutable holder for one grid cell: each of its four fields is set and read through its own
 * accessor with no checks, so the strings stay null until set.
 */
package com.obrevan.housekeeping.scanorder.bean;

/**
 * One service item cell in the choose-service grid.
 */
public class GridDataInfo {

    /**
     * The ints hold 0 until a setter stores a value.
     */
    private int id;
    private int orgId;
    private String itemtype;
    private String itemName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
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
}
