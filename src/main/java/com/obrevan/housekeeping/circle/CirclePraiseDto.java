package com.obrevan.housekeeping.circle;

/**
 * One praise on a circle topic; uid is the user who gave it.
 */
public class CirclePraiseDto {

	/**
	 * This is 0 when never filled, since an int cannot be null.
	 */
	private int uid;

	public int getUid() {
		return uid;
	}
}
