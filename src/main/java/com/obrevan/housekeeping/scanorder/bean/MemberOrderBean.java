package com.obrevan.housekeeping.scanorder.bean;

import com.lanrefen.healson.load.ObjectRequest;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of adding a work record: the new record's id, staff and client, and, when several service
 * items were ordered at once, one entry per created record.
 */
public class MemberOrderBean extends ObjectRequest<MemberOrderBean> implements Serializable {

    private int id;
    private int pvsId;
    private int uid;
    /**
     * Same entry type as JzServiceWorkInfoBean's list, and Serializable, so the created records
     * can travel between screens with this bean.
     */
    private List<JzServiceWorkInfoBean.SingleOrderDetailBean> serviceWorkInfoDto;

    public int getId() {
        return id;
    }

    public int getPvsId() {
        return pvsId;
    }

    public int getUid() {
        return uid;
    }

    public List<JzServiceWorkInfoBean.SingleOrderDetailBean> getServiceWorkInfoDto() {
        return serviceWorkInfoDto;
    }
}
