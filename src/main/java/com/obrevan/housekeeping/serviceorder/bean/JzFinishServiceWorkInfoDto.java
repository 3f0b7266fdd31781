/*
 * Holds one finished service record as a flat set of mutable properties: the order and its client,
 * the assigned worker, the service terms and price, the provider, the submit, finish, satisfaction
 * and interview details, and creator and operator audit fields. The class extends ObjectRequest
 * with itself as the type argument and adds no logic of its own: each method is a plain getter or
 * setter over one private field. No setter validates or converts its argument, so nulls, blank
 * strings and out-of-range numbers are stored exactly as passed. Several fields are declared after
 * the accessors that use them, which Java allows, so the field list at the top is not the whole
 * state.
 */
package com.obrevan.housekeeping.serviceorder.bean;

import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.load.ObjectRequest;

/**
 * Every field is a reference type, never a primitive, so a fresh instance reads back null
 * everywhere until a setter runs.
 */
public class JzFinishServiceWorkInfoDto extends ObjectRequest<JzFinishServiceWorkInfoDto>{
    /**
     * An unset Integer returns null, not 0, so callers must null-check before unboxing.
     */
    private Integer id;
    /**
     * The accessor pair getOrderNO/setOrderNO gives the JavaBeans property name orderNO, keeping
     * the capital NO, so keys in bound data must use that exact case.
     */
    private String orderNO;         //订单编号
    /**
     * The id fields here are plain numbers; nothing in this class checks that they exist or agree
     * with the name and phone fields beside them.
     */
    private Integer sorId;          //购买服务id
    private Integer uid;            //客户id
    /**
     * Stored next to uid rather than looked up from it, so the two can disagree if one is set
     * without the other.
     */
    private String clientName;      //客户名称
    private String phoneNum;        //电话号码
    private String address;         //地址

    private String itemName;        //项目名称

    private Integer msiId;          //保姆id
    /**
     * The codes for the two source types are not defined here; any Integer, including null, is
     * accepted.
     */
    private Integer workType;       //保姆来源类型(本组织,他组织)
    /**
     * Kept apart from msiId; no code here decides which of the two applies for a given workType.
     */
    private Integer thirdPartyMsiId;//第三方保姆id
    /**
     * Held as text, unlike the numeric level fields, so sorting on it in String order puts "10"
     * before "9".
     */
    private String priority;        //优先级

    //服务要求表
    private Integer levelId;        //等级id
    private String levelName;       //等级名称
    /**
     * Money values are Strings with no parsing or scale check; "120.50" and "120.5" are different
     * text, so compare them as numbers rather than with String.equals.
     */
    private String actualPrice;     //实际价格
    /**
     * Nothing here relates this to actualPrice or paymentAmount, so no total is computed or
     * checked.
     */
    private String amount;
    private String paymentAmount;   //首付款金额
    /**
     * Times are unparsed Strings and nothing checks that the start precedes serviceTimeEnd; text
     * comparison only orders correctly when every value uses one fixed-width format such as
     * yyyy-MM-dd HH:mm.
     */
    private String serviceTimeStart;//服务起始时间
    private String serviceTimeEnd;  //服务结束时间
    private String requirement;     //特殊要求

    private Integer spId;             //服务商id
    private Integer pvsId;          //派单id
    /**
     * Like the service times, stored as raw text; finishTime may be null or earlier than
     * submitTime without any error here.
     */
    private String submitTime;      //提交时间
    private String finishTime;      //完成时间
    /**
     * No range is enforced on this or interviewLevel; the scale depends on whatever writes them.
     */
    private Integer satisfactionLevel;      //满意等级
    private String suggestion;      //存在问题和改进建议
    private Integer interviewLevel; //访谈评价等级等级
    private String interview;       //访谈评价
    /**
     * An Integer code with no constants or checks in this class; any value, including null, is
     * stored.
     */
    private Integer status;         //状态
    /**
     * One String rather than a list; this class never splits it, so producer and consumer must
     * agree on how ids are separated.
     */
    private String attachmentIds;   //附件Ids参数
    
    private String spName;
    /**
     * The accessors getRejectionreason/setRejectionreason give the bean property name
     * rejectionreason, all lowercase, so mapped keys must use that spelling.
     */
    private String rejectionreason;
    private String spPhoneNum;      //服务商电话号码
    private String interviewDate;   //访谈时间
    /**
     * Also a single String; it is independent of attachmentIds and is never derived from it here.
     */
    private String attachmentList;  //照片或视频路径
    
    /**
     * setUserCache stores the given reference itself, so later changes to that object show through
     * getUserCache.
     */
    private UserCache userCache;

    public String getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(String attachmentList) {
        this.attachmentList = attachmentList;
    }

    public String getInterviewDate() {
        return interviewDate;
    }

    public void setInterviewDate(String interviewDate) {
        this.interviewDate = interviewDate;
    }

    public String getSpPhoneNum() {
        return spPhoneNum;
    }

    public void setSpPhoneNum(String spPhoneNum) {
        this.spPhoneNum = spPhoneNum;
    }

    public String getRejectionreason() {
        return rejectionreason;
    }

    public void setRejectionreason(String rejectionreason) {
        this.rejectionreason = rejectionreason;
    }

    public String getSpName() {
        return spName;
    }

    public void setSpName(String spName) {
        this.spName = spName;
    }

    /**
     * Backed by the createUname field declared just below these accessors; this class never fills
     * it from createUid.
     */
    public String getCreateUname() {
        return createUname;
    }

    public void setCreateUname(String createUname) {
        this.createUname = createUname;
    }

    private String createUname;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public UserCache getUserCache() {
        return userCache;
    }

    public void setUserCache(UserCache userCache) {
        this.userCache = userCache;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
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

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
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

    public Integer getMsiId() {
        return msiId;
    }

    public void setMsiId(Integer msiId) {
        this.msiId = msiId;
    }

    public Integer getWorkType() {
        return workType;
    }

    public void setWorkType(Integer workType) {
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

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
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

    public Integer getSpId() {
        return spId;
    }

    public void setSpId(Integer spId) {
        this.spId = spId;
    }

    public Integer getPvsId() {
        return pvsId;
    }

    public void setPvsId(Integer pvsId) {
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

    public Integer getInterviewLevel() {
        return interviewLevel;
    }

    public void setInterviewLevel(Integer interviewLevel) {
        this.interviewLevel = interviewLevel;
    }

    public String getInterview() {
        return interview;
    }

    public void setInterview(String interview) {
        this.interview = interview;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getAttachmentIds() {
        return attachmentIds;
    }

    /**
     * Stores the raw text with no trimming, so an empty string and null stay distinct values.
     */
    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }

    /**
     * Backed by orgId, one of the audit fields declared at the end of the class, which hold the
     * creating and last-operating user, organisation and date.
     */
    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public Integer getCreateUid() {
        return createUid;
    }

    public void setCreateUid(Integer createUid) {
        this.createUid = createUid;
    }

    public Integer getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(Integer createOrgId) {
        this.createOrgId = createOrgId;
    }

    /**
     * createDate and operateDate are plain Strings that nothing here fills automatically; the
     * caller must set them.
     */
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Integer getOperateUid() {
        return operateUid;
    }

    public void setOperateUid(Integer operateUid) {
        this.operateUid = operateUid;
    }

    public Integer getOperateOrgId() {
        return operateOrgId;
    }

    public void setOperateOrgId(Integer operateOrgId) {
        this.operateOrgId = operateOrgId;
    }

    public String getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(String operateDate) {
        this.operateDate = operateDate;
    }

    /**
     * orgId is separate from createOrgId and operateOrgId; nothing copies one into another, so
     * each must be set on its own.
     */
    private Integer orgId;
    private Integer createUid;
    private Integer createOrgId;
    private String createDate;
    private Integer operateUid;
    private Integer operateOrgId;
    private String operateDate;
}
