package com.obrevan.housekeeping.startservice.bean;

/**
 * Owner of a member card.
 */
public class MemberBean {

	/**
	 * The fields are public, so they can also be read or written without the getters.
	 */
	public String realName;
	public String phoneNum;

	public String getRealName() {
		return realName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
}
