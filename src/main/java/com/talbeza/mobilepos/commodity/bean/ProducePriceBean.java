package com.talbeza.mobilepos.commodity.bean;

/**
 * Price of a product for one member level.
 */
public class ProducePriceBean {

	/**
	 * No setters here. Fields that were never filled read as 0.
	 */
	private int memberLevelId;
	private float memberPrice;

	public int getMemberLevelId() {
		return memberLevelId;
	}

	public float getMemberPrice() {
		return memberPrice;
	}
}
