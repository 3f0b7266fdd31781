package com.obrevan.housekeeping.startservice.bean;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * Client found by the scanned uid: his user id and client type.
 */
public class ClientInforBean extends ObjectRequest<ClientInforBean> {

	/**
	 * This class has no setter, so uid is read only through getUid.
	 */
	private int uid;
	/**
	 * Client type code, matched against TypeServiceItemBean.clientType.
	 */
	private String type;

	public int getUid() {
		return uid;
	}

	public String getType() {
		return type;
	}
}
