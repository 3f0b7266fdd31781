package com.obrevan.housekeeping.serviceorder.bean;

import com.lanrefen.healson.load.ObjectRequest;

import java.util.List;

/**
 * One page of service work records with the total count of records.
 */
public class JzServiceWorkInfoPager extends ObjectRequest<JzServiceWorkInfoPager> {

    /**
     * total counts all matching records, not only this page's datas, so it tells when paging is
     * done.
     */
    private int total;
    private List<JzServiceWorkInfoListBean> datas;

    public int getTotal() {
        return total;
    }

    public List<JzServiceWorkInfoListBean> getDatas() {
        return datas;
    }
}
