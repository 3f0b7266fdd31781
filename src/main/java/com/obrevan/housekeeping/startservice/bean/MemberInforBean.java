/*
 * Data holder for one member-card record: a card number, float amounts and thresholds, int ids and
 * status, nested member and level objects, and several date and string fields. It extends
 * ObjectRequest typed to itself, which matches how Loader<MemberInforBean> is declared in the NFC
 * fragments. Most fields are public and also have getters and setters, so direct access and
 * accessors read the same values.
 */
package com.obrevan.housekeeping.startservice.bean;

import com.lanrefen.healson.load.ObjectRequest;

public class MemberInforBean extends ObjectRequest<MemberInforBean> {

	public String cardNO;
	/**
	 * These float fields default to 0 until they are set.
	 */
	public float balance, pledge, consumethreshold;
	/**
	 * These int fields default to 0 until they are set, so 0 cannot be told apart from a missing
	 * value.
	 */
	public int id, cardStatus, uid;
	public MemberBean member;
	public MemberLevelBean memberLevel;
	public String orgId, consumepassword, expirationDate, qryDate;
	/**
	 * Unlike the other fields, address is private and reachable only through its accessors.
	 */
	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getCardNO() {
		return cardNO;
	}

	public void setCardNO(String cardNO) {
		this.cardNO = cardNO;
	}

	public float getConsumethreshold() {
		return consumethreshold;
	}

	public void setConsumethreshold(float consumethreshold) {
		this.consumethreshold = consumethreshold;
	}

	public String getConsumepassword() {
		return consumepassword;
	}

	public void setConsumepassword(String consumepassword) {
		this.consumepassword = consumepassword;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getQryDate() {
		return qryDate;
	}

	public void setQryDate(String qryDate) {
		this.qryDate = qryDate;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public float getPledge() {
		return pledge;
	}

	public void setPledge(float pledge) {
		this.pledge = pledge;
	}

	public int getCardStatus() {
		return cardStatus;
	}

	public void setCardStatus(int cardStatus) {
		this.cardStatus = cardStatus;
	}

	public MemberBean getMember() {
		return member;
	}

	public void setMember(MemberBean member) {
		this.member = member;
	}

	public MemberLevelBean getMemberLevel() {
		return memberLevel;
	}

	public void setMemberLevel(MemberLevelBean memberLevel) {
		this.memberLevel = memberLevel;
	}
}
