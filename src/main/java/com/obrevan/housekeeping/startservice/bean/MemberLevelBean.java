package com.obrevan.housekeeping.startservice.bean;

/**
 * Level of a member card; the id selects the member prices.
 */
public class MemberLevelBean {

	/**
	 * The fields are public as well, so id can be set directly.
	 */
	public int id;
	public String levelName;

	public int getId() {
		return id;
	}

	public String getLevelName() {
		return levelName;
	}
}
