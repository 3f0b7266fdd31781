/*
 * Mutable holder for one list row: the type code, limit flag and ids, plus the GridDataInfo cells
 * shown under that type.
 */
package com.obrevan.housekeeping.scanorder.bean;

import java.util.List;

/**
 * One item type row in the choose-service list, holding the grid cells of that type.
 */
public class ListDataInfo {

    private int id;
    private int orgId;
    private String itemtype;
    private int isLimit;
    private List<GridDataInfo> gridDataInfoList;

    public void setId(int id) {
        this.id = id;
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

    public void setIsLimit(int isLimit) {
        this.isLimit = isLimit;
    }

    /**
     * Returns the stored list itself, so a caller's changes show in this row; null until set.
     */
    public List<GridDataInfo> getGridDataInfoList() {
        return gridDataInfoList;
    }

    /**
     * Keeps the caller's reference, not a copy.
     */
    public void setGridDataInfoList(List<GridDataInfo> gridDataInfoList) {
        this.gridDataInfoList = gridDataInfoList;
    }
}
