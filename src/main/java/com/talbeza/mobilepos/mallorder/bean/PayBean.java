package com.talbeza.mobilepos.mallorder.bean;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * Answer of a member-card trade: its serial number and trade date.
 */
public class PayBean extends ObjectRequest<PayBean> {

	/**
	 * No setters. Both values are null until the answer is parsed into them.
	 */
	private String serialNO;
	private String tradeDate;

	public String getSerialNO() {
		return serialNO;
	}

	public String getTradeDate() {
		return tradeDate;
	}
}
