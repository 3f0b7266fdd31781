package com.obrevan.housekeeping.serviceorder.bean;

import com.lanrefen.healson.load.ObjectRequest;

import java.util.List;

/**
 * One page of plan orders (repetitive tasks).
 */
public class PlanOrderListBean extends ObjectRequest<PlanOrderListBean> {

    /**
     * Only the page's items. Unlike the work record pager, there is no total.
     */
    private List<PlanOrderBean> datas;

    public List<PlanOrderBean> getDatas() {
        return datas;
    }
}
